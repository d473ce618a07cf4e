/*
 * Stores one printer's settings: its destination (ipAddress, usbDCR, a ModelloBasePrinter and an
 * idModello), copies, beep, report and summary type, price printing, an excluded Categoria list,
 * and, for each text section (tavSala, operator, coperto, asporto, dataPezzi, turno, pietanze,
 * varCom, intestazione, piePagina), a size code, an alignment code, bold, underline and in six
 * cases an active flag. The constructors take every on/off setting as an int and keep it as a
 * boolean, with only 1 meaning true, so ItemConfigurazioni's 1/0 getters can feed them directly.
 * Sections can be read and replaced as ItemConfigurazioni snapshots through the getConf and
 * setConf pairs. The getParams methods turn a section's stored codes into a WritePrinterParams,
 * and each call asks the current modelloBasePrinter whether isPrinter600 holds, which changes how
 * the size code is applied.
 */
package it.obvedor.wycash.models;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;

import java.util.ArrayList;

/**
 * All four constructors end in the first one, so a new setting has to be added to that
 * constructor's parameter list and passed along by the other three.
 */
public class StpComanda {

    /**
     * Candidate values for reportType; the class stores whatever int it is given and never
     * compares reportType with these.
     */
    public static final int REPORT_RIEPILOGO = 1;
    public static final int REPORT_RIEPILOGO_A_FINE_TURNO = 2;

    /**
     * Values for tipoRiepilogo; isCategoriaRiep tests for RIEPILOGO_CATEGORIE, and the no-argument
     * constructor starts with RIEPILOGO_PRODOTTI (0).
     */
    public static final int RIEPILOGO_PRODOTTI= 0;
    public static final int RIEPILOGO_CATEGORIE=1;

    private boolean rigaVuota;
    private boolean numPezzi;
    private boolean beep;
    /**
     * Set to -1 by the two constructors that take no id, to 0 by the no-argument constructor, and
     * replaceable later through setId.
     */
    private int id;
    private String descrizione;
    private String ipAddress;
    private int reportType;
    private int usbDCR;
    /**
     * Any int is kept; a value other than RIEPILOGO_CATEGORIE, for example 2, simply makes
     * isCategoriaRiep return false.
     */
    private int tipoRiepilogo;

    /**
     * Each TextSize field holds a size code read by the matching getParams method: 1 sets width, 2
     * sets height, 3 sets both, and any other value, 0 or negatives included, leaves both off
     * unless the printer600 rule applies.
     */
    private int pietanzeTextSize;
    private int copie;
    /**
     * Read on every call to a getParams method, haveLoghi and isStampaOnBackGround, so a null here
     * makes those calls throw NullPointerException; the no-argument constructor uses
     * ModelloBasePrinter.NESSUNA instead.
     */
    private ModelloBasePrinter modelloBasePrinter;
    /**
     * Final and created empty by the main constructor; the reference is never replaced, only its
     * contents, so a list obtained earlier from getRaggruppamentiEsclusi keeps tracking later
     * changes.
     */
    private final ArrayList<Categoria> raggruppamentiEsclusi;
    /**
     * Stored and returned unchanged; no method in this class derives anything from spaceStart or
     * spaceEnd.
     */
    private int spaceStart;
    private int spaceEnd;

    private int tavSalaTextSize;
    private int varComTextSize;
    /**
     * Each Align field holds an alignment code mapped by the getParams methods: 1 gives CENTER, 2
     * gives END, and every other value, 0 included, gives START.
     */
    private int pietanzeAlign;
    private int tavSalaAlign;
    private int varComAlign;
    private int operatorTextSize;
    private int operatorAlign;
    private int copertoTextSize;
    private int copertoAlign;
    private int asportoTextSize;
    private int asportoAlign;
    private int dataPezziTextSize;
    private int dataPezziAlign;
    private int turnoAlign;
    private int turnoTextSize;
    private int intestazioneAlign;
    private int intestazioneTextSize;
    private int piePaginaAlign;
    private int piePaginaTextSize;
    private boolean pietanzeBold;
    private boolean pietanzeUnderLine;
    private boolean tavSalaBold;
    private boolean tavSalaUnderLine;
    private boolean varComBold;
    private boolean varComUnderLine;
    private boolean operatorBold;
    private boolean operatorUnderLine;
    private boolean copertoBold;
    private boolean copertoUnderLine;
    private boolean asportoBold;
    private boolean asportoUnderLine;
    private boolean dataPezziBold;
    private boolean dataPezziUnderLine;
    private boolean turnoBold;
    private boolean turnoUnderLine;
    private boolean intestazioneBold;
    private boolean intestazioneUnderLine;
    private boolean piePaginaBold;
    private boolean piePaginaUnderLine;
    private boolean stampaPrezzi;
    /**
     * Logo keys are kept as plain ints; nothing here checks them against haveLoghi.
     */
    private int keyLogoIntestazione;
    private int keyLogoPiePagina;
    /**
     * Only six sections have an active flag; asporto, turno, pietanze and varCom have none, so
     * their getConf methods report active as true and their setConf methods drop the item's active
     * value.
     */
    private boolean tavSalaActive;
    private boolean operatorActive;
    private boolean copertoActive;
    private boolean dataPezziActive;
    private boolean intestazioneActive;
    private boolean piePaginaActive;
    private boolean raggruppatiCat;

    /**
     * Exposed under a different name, through getRaggruppaMovimenti and setRaggruppaMovimenti.
     */
    private boolean raggruppaPietanze;

    //RUNTIME
    private boolean checked=false;

    /**
     * Main constructor: copies ints as they are and turns each int flag into a boolean by testing
     * for exactly 1, so 2 or -1 become false just like 0.
     */
    public StpComanda(int id,String desc,String ipAddress,int reportType,int pietanzeTextSize,int beep,int copie,int tavSalaTextSize,int idModello,ModelloBasePrinter modelloBasePrinter, int usbDCR, int varComTextSize, int pietanzeAlign, int tavSalaAlign, int varComAlign, int operatorTextSize, int operatorAlign, int copertoTextSize, int copertoAlign, int asportoTextSize, int asportoAlign, int dataPezziTextSize, int dataPezziAlign, int rigaVuota, int numPezzi, int raggruppaPietanze, int spaceStart, int spaceEnd, int turnoAlign, int turnoTextSize, int pietanzeBold, int pietanzeUnderLine, int tavSalaBold, int tavSalaUnderLine, int varComBold, int varComUnderLine, int operatorBold, int operatorUnderLine, int copertoBold, int copertoUnderLine, int asportoBold, int asportoUnderLine, int dataPezziBold, int dataPezziUnderLine, int turnoBold, int turnoUnderLine, int intestazioneAlign, int intestazioneTextSize, int intestazioneBold, int intestazioneUnderLine, int piePaginaAlign, int piePaginaTextSize, int piePaginaBold, int piePaginaUnderLine, int stampaPrezzi, int keyLogoIntestazione, int keyLogoPiePagina, int tavSalaActive, int operatorActive, int copertoActive, int dataPezziActive, int intestazioneActive, int piePaginaActive, int tipoRiepilogo, int raggruppatiCat) {

        this.id=id;
        this.descrizione=desc;
        this.ipAddress=ipAddress;
        this.reportType=reportType;
        this.pietanzeTextSize = pietanzeTextSize;
        this.beep=beep==1;
        this.copie=copie;
        this.tavSalaTextSize = tavSalaTextSize;
        this.usbDCR = usbDCR;
        this.varComTextSize = varComTextSize;
        this.pietanzeAlign = pietanzeAlign;
        this.tavSalaAlign = tavSalaAlign;
        this.varComAlign = varComAlign;
        this.operatorTextSize = operatorTextSize;
        this.operatorAlign = operatorAlign;
        // Assigns the idModello field declared further down; the int is kept apart from
        // modelloBasePrinter and nothing here keeps the two in agreement.
        this.idModello=idModello;
        this.copertoTextSize = copertoTextSize;
        this.copertoAlign = copertoAlign;
        this.asportoTextSize = asportoTextSize;
        this.asportoAlign = asportoAlign;
        this.dataPezziTextSize = dataPezziTextSize;
        this.dataPezziAlign = dataPezziAlign;
        this.rigaVuota = rigaVuota==1;
        this.numPezzi = numPezzi==1;
        // A fresh empty list per instance, so two configurations never share their exclusions
        // unless a caller copies the same Categoria objects into both.
        this.raggruppamentiEsclusi = new ArrayList<>();
        this.raggruppaPietanze=raggruppaPietanze==1;
        // checked is runtime-only state and is not a constructor argument; every new instance
        // starts unchecked.
        this.checked=false;
        this.spaceEnd = spaceEnd;
        this.spaceStart = spaceStart;
        this.turnoAlign = turnoAlign;
        this.turnoTextSize = turnoTextSize;
        this.intestazioneAlign = intestazioneAlign;
        this.intestazioneTextSize = intestazioneTextSize;
        this.piePaginaAlign = piePaginaAlign;
        this.piePaginaTextSize = piePaginaTextSize;
        this.pietanzeBold = pietanzeBold == 1;
        this.pietanzeUnderLine = pietanzeUnderLine == 1;
        this.tavSalaBold = tavSalaBold == 1;
        this.tavSalaUnderLine = tavSalaUnderLine == 1;
        this.varComBold = varComBold == 1;
        this.varComUnderLine = varComUnderLine == 1;
        this.operatorBold = operatorBold == 1;
        this.operatorUnderLine = operatorUnderLine == 1;
        this.copertoBold = copertoBold == 1;
        this.copertoUnderLine = copertoUnderLine == 1;
        this.asportoBold = asportoBold == 1;
        this.asportoUnderLine = asportoUnderLine == 1;
        this.dataPezziBold = dataPezziBold == 1;
        this.dataPezziUnderLine = dataPezziUnderLine == 1;
        this.turnoBold = turnoBold == 1;
        this.turnoUnderLine = turnoUnderLine == 1;
        this.intestazioneBold = intestazioneBold == 1;
        this.intestazioneUnderLine = intestazioneUnderLine == 1;
        this.piePaginaBold = piePaginaBold == 1;
        this.piePaginaUnderLine = piePaginaUnderLine == 1;
        this.stampaPrezzi = stampaPrezzi == 1;
        this.keyLogoIntestazione = keyLogoIntestazione;
        this.keyLogoPiePagina = keyLogoPiePagina;
        this.tavSalaActive = tavSalaActive == 1;
        this.operatorActive = operatorActive == 1;
        this.copertoActive = copertoActive == 1;
        this.dataPezziActive = dataPezziActive == 1;
        this.intestazioneActive = intestazioneActive == 1;
        this.piePaginaActive = piePaginaActive == 1;
        this.tipoRiepilogo = tipoRiepilogo;
        // The model is stored as given, with no null check, even though the getParams methods and
        // the logo and background helpers dereference it.
        this.modelloBasePrinter=modelloBasePrinter;
        this.raggruppatiCat=raggruppatiCat==1;


    }

    /**
     * Same as the main constructor but with id fixed at -1; every other argument keeps its
     * position and meaning.
     */
    public StpComanda(String desc,String ipAddress,int reportType,int pietanzeTextSize,int beep,int copie,int tavSalaTextSize,int idModello,ModelloBasePrinter modelloBasePrinter, int usbDCR, int varComTextSize, int pietanzeAlign, int tavSalaAlign, int varComAlign, int operatorTextSize, int operatorAlign, int copertoTextSize, int copertoAlign, int asportoTextSize, int asportoAlign, int dataPezziTextSize, int dataPezziAlign, int rigaVuota, int numPezzi, int raggruppaPietanze, int spaceStart, int spaceEnd, int turnoAlign, int turnoTextSize, int pietanzeBold, int pietanzeUnderLine, int tavSalaBold, int tavSalaUnderLine, int varComBold, int varComUnderLine, int operatorBold, int operatorUnderLine, int copertoBold, int copertoUnderLine, int asportoBold, int asportoUnderLine, int dataPezziBold, int dataPezziUnderLine, int turnoBold, int turnoUnderLine, int intestazioneAlign, int intestazioneTextSize, int intestazioneBold, int intestazioneUnderLine, int piePaginaAlign, int piePaginaTextSize, int piePaginaBold, int piePaginaUnderLine, int stampaPrezzi, int keyLogoIntestazione, int keyLogoPiePagina, int tavSalaActive, int operatorActive, int copertoActive, int dataPezziActive, int intestazioneActive, int piePaginaActive, int tipoRiepilogo, int raggruppatiCat) {

        this(-1,desc,ipAddress,reportType,pietanzeTextSize, beep, copie,tavSalaTextSize,idModello,modelloBasePrinter,usbDCR,varComTextSize, pietanzeAlign, tavSalaAlign, varComAlign, operatorTextSize, operatorAlign, copertoTextSize, copertoAlign, asportoTextSize, asportoAlign, dataPezziTextSize, dataPezziAlign, rigaVuota, numPezzi, raggruppaPietanze, spaceStart, spaceEnd, turnoAlign, turnoTextSize, pietanzeBold, pietanzeUnderLine, tavSalaBold, tavSalaUnderLine, varComBold, varComUnderLine, operatorBold, operatorUnderLine, copertoBold, copertoUnderLine, asportoBold, asportoUnderLine, dataPezziBold, dataPezziUnderLine, turnoBold, turnoUnderLine, intestazioneAlign, intestazioneTextSize, intestazioneBold, intestazioneUnderLine, piePaginaAlign, piePaginaTextSize, piePaginaBold, piePaginaUnderLine, stampaPrezzi, keyLogoIntestazione, keyLogoPiePagina, tavSalaActive, operatorActive, copertoActive, dataPezziActive, intestazioneActive, piePaginaActive, tipoRiepilogo, raggruppatiCat);
    }

    /**
     * Builds from one ItemConfigurazioni per section instead of four or five loose ints each;
     * every item must be non-null because each is dereferenced while the arguments are being
     * built.
     */
    public StpComanda(String desc,String ipAddress,int reportType,int beep,int copie,int idModello,ModelloBasePrinter modelloBasePrinter, int usbDCR, int rigaVuota, int numPezzi, int raggruppaPietanze, int spaceStart, int spaceEnd, int stampaPrezzi, int keyLogoIntestazione, int keyLogoPiePagina, ItemConfigurazioni tavSalaItemConfigurazioni, ItemConfigurazioni operatorItemConfigurazioni, ItemConfigurazioni copertoItemConfigurazioni, ItemConfigurazioni asportoItemConfigurazioni, ItemConfigurazioni turnoItemConfigurazioni, ItemConfigurazioni pietanzeItemConfigurazioni, ItemConfigurazioni varComItemConfigurazioni, ItemConfigurazioni dataPezziItemConfigurazioni, ItemConfigurazioni intestazioneItemConfigurazioni, ItemConfigurazioni piePaginaItemConfigurazioni, int tipoRiepilogo, int raggruppatiCat) {
        // Argument order follows the main constructor, which takes turno, intestazione and
        // piePagina as alignment before size but the other sections as size before alignment, so
        // swapping them would silently mix codes; the active values of the asporto, turno,
        // pietanze and varCom items are not passed on.
        this(-1,desc,ipAddress,reportType,pietanzeItemConfigurazioni.getDimension(), beep, copie,tavSalaItemConfigurazioni.getDimension(),idModello,modelloBasePrinter,usbDCR,varComItemConfigurazioni.getDimension(), pietanzeItemConfigurazioni.getAlignment(), tavSalaItemConfigurazioni.getAlignment(), varComItemConfigurazioni.getAlignment(), operatorItemConfigurazioni.getDimension(), operatorItemConfigurazioni.getAlignment(), copertoItemConfigurazioni.getDimension(), copertoItemConfigurazioni.getAlignment(), asportoItemConfigurazioni.getDimension(), asportoItemConfigurazioni.getAlignment(), dataPezziItemConfigurazioni.getDimension(), dataPezziItemConfigurazioni.getAlignment(), rigaVuota, numPezzi, raggruppaPietanze, spaceStart, spaceEnd, turnoItemConfigurazioni.getAlignment(), turnoItemConfigurazioni.getDimension(), pietanzeItemConfigurazioni.getBold(), pietanzeItemConfigurazioni.getUnderLine(), tavSalaItemConfigurazioni.getBold(), tavSalaItemConfigurazioni.getUnderLine(), varComItemConfigurazioni.getBold(), varComItemConfigurazioni.getUnderLine(), operatorItemConfigurazioni.getBold(), operatorItemConfigurazioni.getUnderLine(), copertoItemConfigurazioni.getBold(), copertoItemConfigurazioni.getUnderLine(), asportoItemConfigurazioni.getBold(), asportoItemConfigurazioni.getUnderLine(), dataPezziItemConfigurazioni.getBold(), dataPezziItemConfigurazioni.getUnderLine(), turnoItemConfigurazioni.getBold(), turnoItemConfigurazioni.getUnderLine(), intestazioneItemConfigurazioni.getAlignment(), intestazioneItemConfigurazioni.getDimension(), intestazioneItemConfigurazioni.getBold(), intestazioneItemConfigurazioni.getUnderLine(), piePaginaItemConfigurazioni.getAlignment(), piePaginaItemConfigurazioni.getDimension(), piePaginaItemConfigurazioni.getBold(), piePaginaItemConfigurazioni.getUnderLine(), stampaPrezzi, keyLogoIntestazione, keyLogoPiePagina, tavSalaItemConfigurazioni.getActive(), operatorItemConfigurazioni.getActive(), copertoItemConfigurazioni.getActive(), dataPezziItemConfigurazioni.getActive(), intestazioneItemConfigurazioni.getActive(), piePaginaItemConfigurazioni.getActive(), tipoRiepilogo, raggruppatiCat);
    }

    /**
     * Default configuration: id 0, empty description and address, model NESSUNA, all codes and
     * formatting flags 0 or false, tipoRiepilogo RIEPILOGO_PRODOTTI and raggruppatiCat false,
     * while the six section active flags start true.
     */
    public StpComanda(){
        // Argument count trace: 10 values up to the model, then 47 zeros covering usbDCR through
        // keyLogoPiePagina, then six 1s for tavSala, operator, coperto, dataPezzi, intestazione
        // and piePagina active, then 0 for tipoRiepilogo and 0 for raggruppatiCat, 65 in all.
        this(0,"","",0,0,0,0,0,0,ModelloBasePrinter.NESSUNA,
                0,0,0,0,0,0,0,0,0,0,
                0,0,0,0,0,0,0,0,0,0,
                0,0,0,0,0,0,0,0,0,0,
                0,0,0,0,0,0,0,0,0,0,
                0,0,0,0,0,0,0,
                1,1,1,1,1,1,0,0);
    }


    /**
     * True only when tipoRiepilogo equals 1; the default of 0 and any unexpected value both yield
     * false.
     */
    public boolean isCategoriaRiep(){
        return this.tipoRiepilogo==RIEPILOGO_CATEGORIE;
    }
    public void setTipoRiepilogo(int tipoRiepilogo) {
        this.tipoRiepilogo = tipoRiepilogo;
    }
    public int getTipoRiepilogo() {
        return tipoRiepilogo;
    }
    public int getUsbDCR() {
        return usbDCR;
    }

    public void setUsbDCR(int usbDCR) {
        this.usbDCR = usbDCR;
    }
    /**
     * Changes only the stored id and leaves modelloBasePrinter as it is; setModelloBasePrinter has
     * to be called separately if both must change.
     */
    public void setIdModello(int idModello){
        this.idModello=idModello;
    }
    public int getIdModello(){
        return idModello;
    }
    private int idModello;
    /**
     * Returns the same field as getTypeStampante.
     */
    public ModelloBasePrinter getModello() {
        return modelloBasePrinter;
    }

    public int getTavSalaTextSize() {
        return tavSalaTextSize;
    }
    public int getId(){
        return this.id;
    }
    /**
     * Overwrites the id given at construction, for example replacing the -1 set by the id-less
     * constructors.
     */
    public void setId(int id){this.id=id;}
    public String getDescrizione(){
        return this.descrizione;
    }
    public String getIpAddress(){
        return this.ipAddress;
    }
    public int getReportType(){
        return this.reportType;
    }

    public int getPietanzeTextSize() {
        return pietanzeTextSize;
    }
    public boolean getBeep(){
        return this.beep;
    }
    public int getCopie(){
        return this.copie;
    }

    public int getVarComTextSize() {
        return varComTextSize;
    }

    public int getPietanzeAlign() {
        return pietanzeAlign;
    }

    public int getTavSalaAlign() {
        return tavSalaAlign;
    }

    public int getVarComAlign() {
        return varComAlign;
    }

    public int getOperatorTextSize() {
        return operatorTextSize;
    }

    public int getOperatorAlign() {
        return operatorAlign;
    }

    public int getCopertoTextSize() {
        return copertoTextSize;
    }

    public int getCopertoAlign() {
        return copertoAlign;
    }

    public void setModelloBasePrinter(ModelloBasePrinter modelloBasePrinter) {
        this.modelloBasePrinter = modelloBasePrinter;
    }

    public int getAsportoTextSize() {
        return asportoTextSize;
    }

    public int getAsportoAlign() {
        return asportoAlign;
    }

    public int getDataPezziTextSize() {
        return dataPezziTextSize;
    }

    public int getDataPezziAlign() {
        return dataPezziAlign;
    }
    public boolean getRigaVuota(){
        return this.rigaVuota;
    }
    public boolean getNumPezzi(){
        return this.numPezzi;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }


    public void setCopie(int copie) {
        this.copie = copie;
    }

    /**
     * Boolean overload; the int overload below applies the same exactly-1 rule as the constructor.
     */
    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    public void setBeep(int beep) {
        this.beep = beep==1;
    }
    /**
     * Only an int overload exists here; any value other than 1 turns the blank line off.
     */
    public void setRigaVuota(int rigaVuota) {
        this.rigaVuota = rigaVuota==1;
    }
    public void setNumPezzi(boolean numPezzi) {
        this.numPezzi = numPezzi;
    }

    public void setNumPezzi(int numPezzi) {
        this.numPezzi = numPezzi==1;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * configuration directly.
     */
    public ArrayList<Categoria> getRaggruppamentiEsclusi() {
        return raggruppamentiEsclusi;
    }

    /**
     * Replaces contents in place: clear runs first, then every element of raggEsclusi is added, so
     * passing the list returned by getRaggruppamentiEsclusi itself leaves it empty, and passing
     * null throws once clear has already run.
     */
    public void setRaggruppamentiEsclusi(ArrayList<Categoria> raggEsclusi) {
        this.raggruppamentiEsclusi.clear();
        this.raggruppamentiEsclusi.addAll(raggEsclusi);
    }

    /**
     * Reads the raggruppaPietanze flag; the setter below uses the usual exactly-1 rule.
     */
    public boolean getRaggruppaMovimenti() {
        return raggruppaPietanze;
    }
    public void setRaggruppaMovimenti(int raggruppaPietanze){
        this.raggruppaPietanze=raggruppaPietanze==1;
    }

    /**
     * Runtime selection state only; it is not part of any constructor and is reset to false for
     * each new instance.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getSpaceStart() {
        return spaceStart;
    }

    public void setSpaceStart(int spaceStart) {
        this.spaceStart = spaceStart;
    }

    public int getSpaceEnd() {
        return spaceEnd;
    }

    public void setSpaceEnd(int spaceEnd) {
        this.spaceEnd = spaceEnd;
    }

    public int getTurnoAlign() {
        return turnoAlign;
    }

    public int getTurnoTextSize() {
        return turnoTextSize;
    }

    public boolean isPietanzeBold() {
        return pietanzeBold;
    }

    public boolean isPietanzeUnderLine() {
        return pietanzeUnderLine;
    }

    public boolean isTavSalaBold() {
        return tavSalaBold;
    }

    public boolean isTavSalaUnderLine() {
        return tavSalaUnderLine;
    }

    public boolean isVarComBold() {
        return varComBold;
    }

    public boolean isVarComUnderLine() {
        return varComUnderLine;
    }

    public boolean isOperatorBold() {
        return operatorBold;
    }

    public boolean isOperatorUnderLine() {
        return operatorUnderLine;
    }

    public boolean isCopertoBold() {
        return copertoBold;
    }

    public boolean isCopertoUnderLine() {
        return copertoUnderLine;
    }

    public boolean isAsportoBold() {
        return asportoBold;
    }

    public boolean isAsportoUnderLine() {
        return asportoUnderLine;
    }

    public boolean isDataPezziBold() {
        return dataPezziBold;
    }

    public boolean isDataPezziUnderLine() {
        return dataPezziUnderLine;
    }

    public boolean isTurnoBold() {
        return turnoBold;
    }

    public boolean isTurnoUnderLine() {
        return turnoUnderLine;
    }

    public int getIntestazioneAlign() {
        return intestazioneAlign;
    }

    public int getIntestazioneTextSize() {
        return intestazioneTextSize;
    }

    public int getPiePaginaAlign() {
        return piePaginaAlign;
    }

    public int getPiePaginaTextSize() {
        return piePaginaTextSize;
    }

    public boolean isIntestazioneBold() {
        return intestazioneBold;
    }

    public boolean isIntestazioneUnderLine() {
        return intestazioneUnderLine;
    }

    public boolean isPiePaginaBold() {
        return piePaginaBold;
    }

    public boolean isPiePaginaUnderLine() {
        return piePaginaUnderLine;
    }

    public boolean getStampaPrezzi(){
        return this.stampaPrezzi;
    }
    /**
     * int only, like the constructor argument; 1 enables price printing and any other value
     * disables it.
     */
    public void setStampaPrezzi(int stampaPrezzi){
        this.stampaPrezzi=stampaPrezzi==1;
    }

    public ModelloBasePrinter getTypeStampante() {
        return modelloBasePrinter;
    }

    /**
     * Delegates to the current model, so the answer changes if setModelloBasePrinter is called
     * later.
     */
    public boolean haveLoghi() {
        return getTypeStampante().haveLoghi();
    }

    public boolean isStampaOnBackGround() {
        return !getTypeStampante().isStampaOnBackGround();
    }

    public int getKeyLogoIntestazione() {
        return keyLogoIntestazione;
    }

    public void setKeyLogoIntestazione(int keyLogoIntestazione) {
        this.keyLogoIntestazione = keyLogoIntestazione;
    }

    public int getKeyLogoPiePagina() {
        return keyLogoPiePagina;
    }

    public void setKeyLogoPiePagina(int keyLogoPiePagina) {
        this.keyLogoPiePagina = keyLogoPiePagina;
    }

    /**
     * None of the getParams methods for tavSala, operator, coperto or dataPezzi consult their
     * active flag, so a caller that honours it must check this getter itself.
     */
    public boolean getTavSalaActive() {
        return this.tavSalaActive;
    }

    public boolean getOperatorActive() {
        return operatorActive;
    }

    public boolean getCopertoActive() {
        return copertoActive;
    }

    public boolean getDataPezziActive() {
        return this.dataPezziActive;
    }

    public boolean getIntestazioneActive() {
        return intestazioneActive;
    }

    public boolean getPiePaginaActive() {
        return piePaginaActive;
    }

    /**
     * Copies all five values out of the item; the item is not kept, so later changes to it have no
     * effect here.
     */
    public void setConfTavSala(ItemConfigurazioni itemConfigurazioni) {
        tavSalaActive = itemConfigurazioni.isActive();
        tavSalaAlign = itemConfigurazioni.getAlignment();
        tavSalaBold = itemConfigurazioni.isBold();
        tavSalaTextSize = itemConfigurazioni.getDimension();
        tavSalaUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Same five-value copy as setConfTavSala, for the operator fields.
     */
    public void setConfOperator(ItemConfigurazioni itemConfigurazioni) {
        operatorActive = itemConfigurazioni.isActive();
        operatorAlign = itemConfigurazioni.getAlignment();
        operatorBold = itemConfigurazioni.isBold();
        operatorTextSize = itemConfigurazioni.getDimension();
        operatorUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Same five-value copy, for the coperto fields.
     */
    public void setConfCoperto(ItemConfigurazioni itemConfigurazioni) {
        copertoActive = itemConfigurazioni.isActive();
        copertoAlign = itemConfigurazioni.getAlignment();
        copertoBold = itemConfigurazioni.isBold();
        copertoTextSize = itemConfigurazioni.getDimension();
        copertoUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Copies four values; the item's active flag is ignored because asporto has no active field.
     */
    public void setConfAsporto(ItemConfigurazioni itemConfigurazioni) {
        asportoAlign = itemConfigurazioni.getAlignment();
        asportoBold = itemConfigurazioni.isBold();
        asportoTextSize = itemConfigurazioni.getDimension();
        asportoUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Four-value copy like setConfAsporto; any active value on the item is dropped.
     */
    public void setConfTurno(ItemConfigurazioni itemConfigurazioni) {
        turnoAlign = itemConfigurazioni.getAlignment();
        turnoBold = itemConfigurazioni.isBold();
        turnoTextSize = itemConfigurazioni.getDimension();
        turnoUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Four-value copy; pietanze has no active flag to store.
     */
    public void setConfPietanze(ItemConfigurazioni itemConfigurazioni) {
        pietanzeAlign = itemConfigurazioni.getAlignment();
        pietanzeBold = itemConfigurazioni.isBold();
        pietanzeTextSize = itemConfigurazioni.getDimension();
        pietanzeUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Four-value copy; varCom has no active flag to store.
     */
    public void setConfVarCom(ItemConfigurazioni itemConfigurazioni) {
        varComAlign = itemConfigurazioni.getAlignment();
        varComBold = itemConfigurazioni.isBold();
        varComTextSize = itemConfigurazioni.getDimension();
        varComUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Five-value copy including dataPezziActive.
     */
    public void setConfDataPezzi(ItemConfigurazioni itemConfigurazioni) {
        dataPezziActive = itemConfigurazioni.isActive();
        dataPezziAlign = itemConfigurazioni.getAlignment();
        dataPezziBold = itemConfigurazioni.isBold();
        dataPezziTextSize = itemConfigurazioni.getDimension();
        dataPezziUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Five-value copy; setting the item inactive makes getParamsIntestazione return null
     * afterwards.
     */
    public void setConfIntestazione(ItemConfigurazioni itemConfigurazioni) {
        intestazioneActive = itemConfigurazioni.isActive();
        intestazioneAlign = itemConfigurazioni.getAlignment();
        intestazioneBold = itemConfigurazioni.isBold();
        intestazioneTextSize = itemConfigurazioni.getDimension();
        intestazioneUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Five-value copy; setting the item inactive makes getParamsPiePagina return null afterwards.
     */
    public void setConfPiePagina(ItemConfigurazioni itemConfigurazioni) {
        piePaginaActive = itemConfigurazioni.isActive();
        piePaginaAlign = itemConfigurazioni.getAlignment();
        piePaginaBold = itemConfigurazioni.isBold();
        piePaginaTextSize = itemConfigurazioni.getDimension();
        piePaginaUnderLine = itemConfigurazioni.isUnderLine();
    }

    /**
     * Builds a new snapshot on every call; editing it does not change this object until it is
     * passed back to setConfTavSala.
     */
    public ItemConfigurazioni getConfTavSala() {
        return new ItemConfigurazioni(tavSalaActive,tavSalaBold,tavSalaUnderLine,tavSalaAlign,tavSalaTextSize);
    }

    public ItemConfigurazioni getConfOperator() {
        return new ItemConfigurazioni(operatorActive,operatorBold,operatorUnderLine,operatorAlign,operatorTextSize);
    }

    public ItemConfigurazioni getConfCoperto() {
        return new ItemConfigurazioni(copertoActive,copertoBold,copertoUnderLine,copertoAlign,copertoTextSize);
    }

    /**
     * Active is always reported as true here, since asporto keeps no active flag to read.
     */
    public ItemConfigurazioni getConfAsporto() {
        return new ItemConfigurazioni(true,asportoBold,asportoUnderLine,asportoAlign,asportoTextSize);
    }

    /**
     * Snapshot with active fixed at true, as turno has no stored flag.
     */
    public ItemConfigurazioni getConfTurno() {
        return new ItemConfigurazioni(true,turnoBold,turnoUnderLine,turnoAlign,turnoTextSize);
    }

    /**
     * Snapshot with active fixed at true, as pietanze has no stored flag.
     */
    public ItemConfigurazioni getConfPietanze() {
        return new ItemConfigurazioni(true,pietanzeBold,pietanzeUnderLine,pietanzeAlign,pietanzeTextSize);
    }

    /**
     * Snapshot with active fixed at true, as varCom has no stored flag.
     */
    public ItemConfigurazioni getConfVarCom() {
        return new ItemConfigurazioni(true,varComBold,varComUnderLine,varComAlign,varComTextSize);
    }

    /**
     * Snapshot carrying the stored dataPezziActive value.
     */
    public ItemConfigurazioni getConfDataPezzi() {
        return new ItemConfigurazioni(dataPezziActive,dataPezziBold,dataPezziUnderLine,dataPezziAlign,dataPezziTextSize);
    }

    /**
     * Snapshot carrying the stored intestazioneActive value.
     */
    public ItemConfigurazioni getConfIntestazione() {
        return new ItemConfigurazioni(intestazioneActive,intestazioneBold,intestazioneUnderLine,intestazioneAlign,intestazioneTextSize);
    }

    public ItemConfigurazioni getConfPiePagina() {
        return new ItemConfigurazioni(piePaginaActive,piePaginaBold,piePaginaUnderLine,piePaginaAlign,piePaginaTextSize);
    }

    /**
     * Builds asporto print parameters from the stored size and alignment codes; it does not look
     * at any active flag and never returns null.
     */
    public WritePrinterParams getParamsAsporto(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        // Both start false, so a size code outside 1 to 3 prints at normal size.
        boolean height=false;
        boolean width=false;
        // sulle stampanti 600 ogni dimensione non base usa solo l'altezza doppia
        if (getTypeStampante().isPrinter600() && asportoTextSize>=1) {
            height=true;
        } else {
            switch (asportoTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        // Example: asportoAlign 2 gives END, while 5 or -1 fall to default and give START.
        switch (asportoAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        // Argument order is bold, width, height, underline, then a fifth flag passed as false,
        // then alignment; each getParams method in this class passes false in that fifth position.
        return new WritePrinterParams(asportoBold,width,height,asportoUnderLine,false,alignment);
    }


    /**
     * Same size handling as the method above, but the caller's alignment is used and asportoAlign
     * is ignored.
     */
    public WritePrinterParams getParamsAsporto(WritePrinterParams.Alignment alignment){
        // Configurazioni
        boolean height=false;
        boolean width=false;
        // Same printer600 rule: any size code of 1 or more becomes height only.
        if (getTypeStampante().isPrinter600() && asportoTextSize>=1) {
            height=true;
        } else {
            switch (asportoTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        return new WritePrinterParams(asportoBold,width,height,asportoUnderLine,false,alignment);
    }


    /**
     * Same derivation as getParamsAsporto, applied to the pietanze fields; for example code 3 on a
     * model that is not printer600 gives width and height, while on a printer600 it gives height
     * alone.
     */
    public WritePrinterParams getParamsPietanze(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && pietanzeTextSize>=1) {
            height=true;
        } else {
            switch (pietanzeTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (pietanzeAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(pietanzeBold,width,height,pietanzeUnderLine,false,alignment);
    }

    /**
     * Same derivation for the tavSala fields; tavSalaActive is not checked, so parameters come
     * back even when that section is switched off.
     */
    public WritePrinterParams getParamsSalaTav(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && tavSalaTextSize>=1) {
            height=true;
        } else {
            switch (tavSalaTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (tavSalaAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(tavSalaBold,width,height,tavSalaUnderLine,false,alignment);
    }

    /**
     * Same derivation for the varCom fields.
     */
    public WritePrinterParams getParamsVarCom(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && varComTextSize>=1) {
            height=true;
        } else {
            switch (varComTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (varComAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(varComBold,width,height,varComUnderLine,false,alignment);
    }

    /**
     * Same derivation for the coperto fields; copertoActive is not consulted.
     */
    public WritePrinterParams getParamsCoperto(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && copertoTextSize>=1) {
            height=true;
        } else {
            switch (copertoTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (copertoAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(copertoBold,width,height,copertoUnderLine,false,alignment);
    }

    /**
     * Uses the dataPezzi fields; dataPezziActive is not consulted.
     */
    public WritePrinterParams getParamsData(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && dataPezziTextSize>=1) {
            height=true;
        } else {
            switch (dataPezziTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (dataPezziAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(dataPezziBold,width,height,dataPezziUnderLine,false,alignment);
    }

    /**
     * Same derivation for the operator fields; operatorActive is not consulted.
     */
    public WritePrinterParams getParamsOperatore(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && operatorTextSize>=1) {
            height=true;
        } else {
            switch (operatorTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (operatorAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(operatorBold,width,height,operatorUnderLine,false,alignment);
    }

    /**
     * Same derivation for the turno fields, which have no active flag.
     */
    public WritePrinterParams getParamsTurno(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && turnoTextSize>=1) {
            height=true;
        } else {
            switch (turnoTextSize){
                case 1:
                    width=true;
                    break;
                case 2:
                    height=true;
                    break;
                case 3:
                    width=true;
                    height=true;
                    break;
            }
        }
        switch (turnoAlign){
            case 1:
                alignment=WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment=WritePrinterParams.Alignment.END;
                break;
            default:
                alignment=WritePrinterParams.Alignment.START;
                break;
        }
        return new WritePrinterParams(turnoBold,width,height,turnoUnderLine,false,alignment);
    }

    /**
     * Derives size and alignment like the other getParams methods but returns null when
     * intestazioneActive is false, so callers must handle null before printing the section.
     */
    public WritePrinterParams getParamsIntestazione(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && intestazioneTextSize>=1) {
            height = true;
        } else {
            switch (intestazioneTextSize) {
                case 1:
                    width = true;
                    break;
                case 2:
                    height = true;
                    break;
                case 3:
                    width = true;
                    height = true;
                    break;
            }
        }
        switch (intestazioneAlign) {
            case 1:
                alignment = WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment = WritePrinterParams.Alignment.END;
                break;
            default:
                alignment = WritePrinterParams.Alignment.START;
                break;
        }
        // The active check comes after the codes are computed, so an inactive section still costs
        // the model lookup but yields no parameters.
        if (intestazioneActive) {
            return new WritePrinterParams(intestazioneBold, width, height, intestazioneUnderLine, false, alignment);
        }
        return null;
    }

    /**
     * Same as getParamsIntestazione but for piePagina: null when piePaginaActive is false,
     * parameters otherwise.
     */
    public WritePrinterParams getParamsPiePagina(){
        // Configurazioni
        WritePrinterParams.Alignment alignment;
        boolean height=false;
        boolean width=false;
        if (getTypeStampante().isPrinter600() && piePaginaTextSize>=1) {
            height = true;
        } else {
            switch (piePaginaTextSize) {
                case 1:
                    width = true;
                    break;
                case 2:
                    height = true;
                    break;
                case 3:
                    width = true;
                    height = true;
                    break;
            }
        }
        switch (piePaginaAlign) {
            case 1:
                alignment = WritePrinterParams.Alignment.CENTER;
                break;
            case 2:
                alignment = WritePrinterParams.Alignment.END;
                break;
            default:
                alignment = WritePrinterParams.Alignment.START;
                break;
        }
        if (piePaginaActive) {
            return new WritePrinterParams(piePaginaBold, width, height, piePaginaUnderLine, false, alignment);
        }
        return null;
    }

    /**
     * Stored from the constructor's raggruppatiCat int, where only 1 gives true.
     */
    public boolean isRaggruppatiCat() {
        return raggruppatiCat;
    }

    /**
     * Boolean-only setter, unlike the int setters used for most other flags.
     */
    public void setRaggruppatiCat(boolean raggruppatiCat) {
        this.raggruppatiCat = raggruppatiCat;
    }

    /**
     * Carries one section's five settings between callers and StpComanda; it holds copies of
     * values, not a link back to the configuration it came from.
     */
    public static class ItemConfigurazioni {

        private boolean active;
        private boolean bold;
        private boolean underLine;
        private int alignment;
        private int dimension;

        /**
         * Default item: active, not bold, not underlined, alignment 0 (START) and size 0 (normal).
         */
        public ItemConfigurazioni(){
            this(true,false,false,0,0);
        }

        public ItemConfigurazioni(boolean active,boolean bold,boolean underLine,int alignment,int dimension){
            this.active=active;
            this.bold=bold;
            this.underLine=underLine;
            this.alignment=alignment;
            this.dimension=dimension;
        }

        /**
         * Int forms return 1 or 0 so the item-based StpComanda constructor can pass them straight
         * into int parameters that treat only 1 as true, which makes the round trip lossless.
         */
        public int getActive() {return active?1:0;}
        public int getBold() {return bold?1:0;}
        public int getUnderLine() {return underLine?1:0;}
        public boolean isActive() {return active;}
        public boolean isBold() {return bold;}
        public boolean isUnderLine() {return underLine;}
        public int getAlignment() {return alignment;}
        public int getDimension() {return dimension;}

        /**
         * Plain setters with no range checks; an out-of-range alignment or dimension is accepted
         * and later falls to START or normal size in the getParams methods.
         */
        public void setActive(boolean active) { this.active = active; }
        public void setBold(boolean bold) { this.bold = bold; }
        public void setUnderLine(boolean underLine) { this.underLine = underLine; }
        public void setAlignment(int alignment) { this.alignment = alignment; }
        public void setDimension(int dimension) { this.dimension = dimension; }
    }
}
