/*
 * Checks how restaurant order rows are written to the database and read back. Each test writes
 * rows through the shared insert helper or as a JSON order from a handheld, then reads them
 * through the handler's tree reader and its total queries. The tree reader returns a root whose
 * children are the top-level rows of one table, room, bill and turn. A variant or menu part hangs
 * under the row whose id it carries as its reference. The fixtures also write rows of another bill
 * and another table, so the totals show that those rows stay out of the counter's bill.
 */
package it.obvedor.wycash.database.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.TreeNode;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tb_movimenti_risto rows a sale writes, built as TavoloActivity builds them, stored through
 * DBHandler.newMovimentoRisto and read back through DBHandler's own queries.
 */
@RunWith(RobolectricTestRunner.class)
public class MovimentiRistoTest {

    /**
     * Set again in setUp; it is a singleton, so every helper call in a test writes to the same
     * database.
     */
    private DBHandler db;
    /**
     * Counter rows are written with table 0 and room 0, which is why the refund total can be read
     * back by those numbers in the second test.
     */
    private final Tavolo banco = Tavolo.createBanco();

    @Before
    public void setUp() {
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A row as TavoloActivity's product, refund (negative qty and price), variant and menu paths build it. */
    private long insert(String tipo, String desc, double qty, double prezzo, long rif, int tavolo, int sala, int conto, int turno) {
        // The total is quantity times the absolute price, rounded to cents. For the refund, -1 x
        // |-1.5| gives -1.5, so a refund keeps a negative total. For the lemon variant, 2 x 0.25
        // gives 0.5. rif is 0 for a top-level row and the parent's id for a variant or menu part.
        MovimentoRisto m = new MovimentoRisto(7, 1, 1, 1, 0, rif, 0, tavolo, sala, tipo, desc, "", 0, qty, prezzo, prezzo,
                Math.round(qty * Math.abs(prezzo) * 100) / 100.0, DateController.internToday(), DateController.internToday(), "",
                conto, turno, 1, "", 0, "", 0, 0, 0);
        // The id is both returned and set on the model; both are asserted because later rows pass
        // this id as their rif.
        long id = db.newMovimentoRisto(m);
        assertTrue(id > 0);
        assertEquals(id, m.getId());
        return id;
    }

    /** A counter sale: water with a variant, one water refunded; plus rows of another bill and table. */
    private void counterSale() {
        // The counter's current bill; conto + 1 stands for any other bill on the same table.
        int conto = banco.getCurrentConto().getConto();
        // Total 2 x 1.5 = 3.0; its id becomes the lemon variant's rif.
        long acqua = insert("P", "ACQUA", 2, 1.5, 0, 0, 0, conto, 1);
        insert("V", "+ LIMONE", 2, 0.25, acqua, 0, 0, conto, 1);
        // The refund has rif 0, so it is a second top-level row and does not sit under the water.
        insert("RE", "ACQUA", -1, -1.5, 0, 0, 0, conto, 1);
        insert("P", "CAFFE", 1, 10, 0, 0, 0, conto + 1, 1);
        // Same bill number but table 3 in room 1, so it must not count toward the counter.
        insert("P", "VINO", 1, 7, 0, 3, 1, conto, 1);
    }

    @Test
    public void theBillReadsBackAsATreeOfItsOwnRows() {
        counterSale();
        // Only the counter's current bill is read: water and refund. The coffee (other bill) and
        // the wine (other table) are left out, and the lemon sits below the water. The index
        // checks rely on the children coming back in insertion order.
        TreeNode<MovimentoRisto> bill = db.getMovimentBy(banco);
        assertEquals(2, bill.getChildren().size());
        TreeNode<MovimentoRisto> acqua = bill.getChildren().get(0);
        assertEquals("P", acqua.getValue().getTipo());
        assertEquals(3.0, acqua.getValue().getTotale(), 0);
        assertEquals(1, acqua.getChildren().size());
        assertEquals("+ LIMONE", acqua.getChildren().get(0).getValue().getDescrizioneProdotto());
        assertEquals("RE", bill.getChildren().get(1).getValue().getTipo());
    }

    @Test
    public void aRefundLowersTheTotalAndOtherBillsStayApart() {
        counterSale();
        int conto = banco.getCurrentConto().getConto();
        // 3.0 for the water plus 0.5 for the lemon minus 1.5 refunded gives 2.0, so variants count
        // toward the table total.
        assertEquals(3.0 + 0.5 - 1.5, db.getTotaleTavolo(banco), 0.001);
        // Only refund rows are summed here, giving just the -1.5 row.
        assertEquals(-1.5, db.getTotaleResoByTavoloAndConto(0, 0, conto), 0.001);
        assertEquals(10.0, db.getTotaleTavolo(banco, conto + 1), 0.001);
        assertEquals(7.0, db.getTotaleTavolo(3, 1, conto), 0.001);
    }

    @Test
    public void aTurnChangeMovesTheMenuWithEveryRowBelowIt() {
        // Three levels on table 3, room 1, bill 1, turn 1: menu, then a menu part under it, then a
        // variant under that part. The water is an unrelated top-level row.
        long menu = insert("ME", "MENU", 1, 20, 0, 3, 1, 1, 1);
        long primo = insert("MR", "PRIMO", 1, 0, menu, 3, 1, 1, 1);
        insert("V", "+ PARMIGIANO", 1, 0.5, primo, 3, 1, 1, 1);
        insert("P", "ACQUA", 1, 1.5, 0, 3, 1, 1, 1);
        MovimentoRisto row = db.getMovimentoRistoById(menu);
        // Only the menu row's turn is changed on the model; the assertions below expect the update
        // to carry the part and its variant along.
        row.setnTurno(2);
        assertTrue(db.updateTurnoMovimentoRisto(row));

        // Turn 2 now holds just the menu, with the path menu, part, variant leading to the
        // parmesan row.
        TreeNode<MovimentoRisto> second = db.getMovimentBy(3, 1, 1, 2);
        assertEquals(1, second.getChildren().size());
        assertEquals("+ PARMIGIANO", second.getChildren().get(0).getChildren().get(0).getChildren().get(0).getValue().getDescrizioneProdotto());
        // Turn 1 keeps only the water, which never referenced the menu.
        TreeNode<MovimentoRisto> first = db.getMovimentBy(3, 1, 1, 1);
        assertEquals(1, first.getChildren().size());
        assertEquals("ACQUA", first.getChildren().get(0).getValue().getDescrizioneProdotto());
    }

    /** A row of a handheld's PRINTDATA_MOBI_REQUEST (TabletService), on table 3, room 1, bill 1, turn 2. */
    private static String handheldRow(String tipo, String desc, double qty, double prezzo, String movimenti) {
        // org.json parses this lenient form with unquoted keys and single-quoted strings. Totale
        // is qty x prezzo, so a pizza row of 2 x 6 gives 12.0 and the variant row of 2 x 1 gives
        // 2.0. A row's children go in its movimenti array.
        return "{Tipo:'" + tipo + "',IdProdotto:7,Descrizione:'" + desc + "',IdIva:4,Barcode:'',Sconto:0,Qty:" + qty
                + ",Prezzo:" + prezzo + ",PrezzoScontato:" + prezzo + ",Totale:" + qty * prezzo + ",IdListino:1,DataIns:'2026-01-01',"
                + "DataVar:'2026-01-01',IdCassiere:1,Stampato:0,InConto:0,Fidelity:'',NConto:1,IdTavolo:3,IdSala:1,NTurno:2,"
                + "Trasmesso:1,Refund:0,movimenti:[" + movimenti + "]}";
    }

    @Test
    public void aHandheldOrderIsStoredColumnByColumnWithItsVariantUnderIt() throws Exception {
        // One pizza with its variant nested in movimenti. The rows carry no id, so the variant's
        // link to the pizza can come only from the nesting.
        JSONArray order = new JSONArray("[" + handheldRow("P", "PIZZA", 2, 6, handheldRow("V", "+ BUFALA", 2, 1, "")) + "]");
        assertTrue(db.resyncMovimentiRemoti(order, null));
        // Turn 2 matches the NTurno every handheld row carries.
        TreeNode<MovimentoRisto> pizza = db.getMovimentBy(3, 1, 1, 2).getChildren().get(0);
        MovimentoRisto row = pizza.getValue();
        assertEquals("PIZZA", row.getDescrizioneProdotto());
        assertEquals(4, row.getIdIva());
        assertEquals(2.0, row.getQty(), 0);
        assertEquals(12.0, row.getTotale(), 0);
        assertEquals("+ BUFALA", pizza.getChildren().get(0).getValue().getDescrizioneProdotto());
        // 12.0 for the pizza plus 2.0 for the variant.
        assertEquals(14.0, db.getTotaleTavolo(3, 1, 1), 0.001);
    }
}
