/*
 * Builds a command string for a fiscal printer by appending XML elements, each wrapped in CMD, to
 * the builderCommand buffer inherited from AbstractCommand. Most instance methods return this so
 * calls can chain, and the buffer keeps the elements in call order. Static helpers return single
 * fragments that the matching instance methods append, and they can also be used on their own. The
 * code enforces no sequence, so callers order the steps themselves, for example opening a fiscal
 * receipt, adding sales, discounts and payments, and then closing it.
 */
package it.brasabex.library.printerlibrary.olivetti;

import it.brasabex.library.printerlibrary.AbstractCommand;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.models.Discount;
import it.brasabex.library.printerlibrary.olivetti.models.Payment;
import it.brasabex.library.printerlibrary.olivetti.models.RefundFiscalDocument;
import it.brasabex.library.printerlibrary.olivetti.models.Sale;
import it.brasabex.library.printerlibrary.olivetti.models.VoidFiscalDocument;
import it.brasabex.utilslibrary.Utils;

public class OlivettiCommand extends AbstractCommand {

    public OlivettiCommand() {
    }

    /**
     * numChar is handed to the superclass, and the text methods below read the inherited numChar
     * as the line width.
     */
    public OlivettiCommand(int numChar) {
        super(numChar);
    }

    @Override
    public OlivettiCommand startNonFiscalPrint() {
        builderCommand.append("<CMD><NOFISCALOPEN/></CMD>");
        return this;
    }

    @Override
    public OlivettiCommand finishNonFiscalPrint() {
        builderCommand.append("<CMD><NOFISCALCLOSE/></CMD>");
        return this;
    }

    /**
     * Appends the same element as createPaperCutCommand but returns void, so it cannot sit inside
     * a chain.
     */
    public void paperCutCommand() {
        builderCommand.append("<CMD><PAPERCUT/></CMD>");
    }

    /**
     * Appends the given text as is, so fragments already built, such as those from the static
     * helpers, can be joined into this buffer.
     */
    public OlivettiCommand addCommands(String commands) {
        builderCommand.append(commands);
        return this;
    }

    public OlivettiCommand openDrawerCommand() {
        builderCommand.append("<CMD><OPENDRAWER><DRAWER>1</DRAWER></OPENDRAWER></CMD>");
        return this;
    }

    public static String createCommandBarcode(String code) {
        return "<CMD><PRINTBARCODE><BARCODETYPE>1</BARCODETYPE><CODE>" + code + "</CODE><STATION>1</STATION></PRINTBARCODE></CMD>";
    }

    public static String createCommandQrcodeDispaly(String text) {
        return "<CMD><E_QRCODE_CLIENT_DISPLAY><QRSTRING>" + text + "</QRSTRING></E_QRCODE_CLIENT_DISPLAY></CMD>";
    }

    @Override
    public OlivettiCommand printBarcode(String data) {
        builderCommand.append(createCommandBarcode(data));
        return this;
    }

    public OlivettiCommand printDisplayQrcode(String data) {
        builderCommand.append(createCommandQrcodeDispaly(data));
        return this;
    }

    //STAMPA RIGA VUOTA
    @Override
    public OlivettiCommand printNewLine() {
        printNewLine(1);
        return this;
    }

    @Override
    public OlivettiCommand printNewLine(int numLine) {
        for (int i = 0; i < numLine; ++i) {
            builderCommand.append(nonFiscalEmptyLineCommand());
        }
        return this;
    }

    public static String nonFiscalEmptyLineCommand() {
        return "<CMD><PRINT><MESSAGE></MESSAGE><ATTRIBUTE>0</ATTRIBUTE><FONT>1</FONT><STATION>1</STATION></PRINT></CMD>";
    }

    /**
     * Empty lines and break lines use FONT 1, while text lines from createNonFiscalLine use FONT
     * 2.
     */
    public static String nonFiscalBreakLineCommand() {
        return "<CMD><PRINT><MESSAGE>--------------------------------------------</MESSAGE><ATTRIBUTE>0</ATTRIBUTE><FONT>1</FONT><STATION>1</STATION></PRINT></CMD>";
    }

    @Override
    public OlivettiCommand printBreakLine() {
        builderCommand.append(nonFiscalBreakLineCommand());
        return this;
    }

    @Override
    public OlivettiCommand printNonFiscalMultiLine(String text, WritePrinterParams printerParams) {
        // The text is trimmed first, so null input throws NullPointerException. With double width
        // the row length is halved by integer division, so 42 columns give rows of at most 21
        // characters and 41 give 20. Each row is then printed through printNonFiscalLine.
        for (String rowText : Utils.splitRowBySizeAndWord(text.trim(), printerParams.isDoubleWidth() ? numChar / 2 : numChar)) {
            printNonFiscalLine(rowText, printerParams);
        }
        return this;
    }

    public static String createNonFiscalLine(String text, WritePrinterParams printerParams, int numChar) {
        // The text is first cut by Utils.substring to numChar, then CENTER and END pad it through
        // the helpers, and any other alignment keeps it as cut.
        text = Utils.substring(text, numChar);
        switch (printerParams.getAlignment()) {
            case CENTER:
                text = Utils.centerString(text, numChar);
                break;
            case END:
                text = Utils.rightString(text, numChar);
                break;
            default:
                break;
        }
        // ATTRIBUTE is 8 when double height is set and 0 otherwise. Double width does not change
        // the element written here, only the row length used in printNonFiscalMultiLine.
        return "<CMD><PRINT><MESSAGE>" + text + "</MESSAGE><ATTRIBUTE>" + (printerParams.isDoubleHeight() ? 8 : 0) +
                "</ATTRIBUTE><FONT>2</FONT><STATION>1</STATION></PRINT></CMD>";
    }

    @Override
    public OlivettiCommand printNonFiscalLine(String text, WritePrinterParams printerParams) {
        builderCommand.append(createNonFiscalLine(text, printerParams, numChar));
        return this;
    }

    public OlivettiCommand displayText(String firstRow, String secondRow) {
        // Each customer-display row goes in its own SHOWCLIENT element, numbered 1 and 2, with its
        // text cut by Utils.substring to 21.
        builderCommand.append("<CMD><SHOWCLIENT><ROW>1</ROW><MESSAGE>").append(Utils.substring(firstRow, 21)).append("</MESSAGE></SHOWCLIENT></CMD>")
                .append("<CMD><SHOWCLIENT><ROW>2</ROW><MESSAGE>").append(Utils.substring(secondRow, 21)).append("</MESSAGE></SHOWCLIENT></CMD>");
        return this;
    }

    public OlivettiCommand startFiscalPrint(int optype) {
        // The operation type is written as given, with no range check.
        builderCommand.append("<CMD><FISCALOPEN_RT><OPTYPE>").append(optype).append("</OPTYPE></FISCALOPEN_RT></CMD>");
        return this;
    }

    public OlivettiCommand finishFiscalPrint() {
        builderCommand.append("<CMD><FISCALCLOSE/></CMD>");
        return this;
    }

    private static String createLatestReceiptNumberCommand() {
        return "<GETINFO_RT><OPTYPE>6</OPTYPE><ATTRIBUTE>3</ATTRIBUTE></GETINFO_RT>";
    }

    public OlivettiCommand createIncreaseCommand(Discount discount) {
        builderCommand.append("<CMD><INCREASE><AMOUNT>")
                .append(discount.getAmount()).append("</AMOUNT><DESCRIPTION>")
                .append(discount.getDescription()).append("</DESCRIPTION></INCREASE></CMD>");
        return this;
    }

    /**
     * TYPE is written only for a nonzero type, so a type of 0 sends the element without it. The
     * increase element above never carries a TYPE.
     */
    public OlivettiCommand createDiscountCommand(Discount discount) {
        builderCommand.append("<CMD><DISCOUNT><AMOUNT>")
                .append(discount.getAmount()).append("</AMOUNT><DESCRIPTION>")
                .append(discount.getDescription()).append("</DESCRIPTION>")
                .append((discount.getType() != 0 ? "<TYPE>" + discount.getType() + "</TYPE>" : ""))
                .append("</DISCOUNT></CMD>");
        return this;
    }

    public OlivettiCommand createPaymentCommand(Payment payment) {
        // The payment type fills DESCRIPTION, and the payment's own description goes into LINEOPT
        // only when it is non-empty.
        builderCommand.append("<CMD><PAYMENT><AMOUNT>").append(payment.getAmount()).append("</AMOUNT>")
                .append("<DESCRIPTION>").append(payment.getPaymentType()).append("</DESCRIPTION>")
                .append(!payment.getDescription().isEmpty() ? "<LINEOPT>" + payment.getDescription() + "</LINEOPT>" : "")
                .append("</PAYMENT></CMD>");
        return this;
    }

    public OlivettiCommand createRefundFiscalItemCommand(Sale sale) {
        builderCommand.append("<CMD><RETGOODS_RT><AMOUNT>").append(sale.getAmount()).append("</AMOUNT>")
                .append("<DESCRIPTION>").append(sale.getDescription()).append("</DESCRIPTION>")
                .append("<VATVALUE>").append(sale.getVatDepartment()).append("</VATVALUE>")
                .append("</RETGOODS_RT></CMD>");
        return this;
    }

    /**
     * Opens a return document that points to an earlier one by number, date and printer serial.
     * Its returned items come from createRefundFiscalItemCommand, which writes amount, description
     * and VAT value in the same way as a sale.
     */
    public OlivettiCommand createRefundFiscalDocumentCommand(RefundFiscalDocument fiscalDocument) {
        builderCommand.append("<CMD><OPENRETGOODS_RT>")
                .append("<OPTYPE>").append(fiscalDocument.getOpType()).append("</OPTYPE>")
                .append("<DOCNUM>").append(fiscalDocument.getDocumentNumber()).append("</DOCNUM>")
                .append("<DOCDATE>").append(fiscalDocument.getDocumentDate()).append("</DOCDATE>")
                .append("<SERIALNUM_RT>").append(fiscalDocument.getSerialNumber()).append("</SERIALNUM_RT>")
                .append("</OPENRETGOODS_RT></CMD>");
        return this;
    }

    public OlivettiCommand createVoidFiscalDocumentCommand(VoidFiscalDocument fiscalDocument) {
        // Uses the same reference fields as the refund opener plus a LINEOPT description, with
        // TYPE fixed to 1, an empty SERIES and ATTRIBUTE 0.
        builderCommand.append("<CMD><E_CANCEL_RT>")
                .append("<OPTYPE>").append(fiscalDocument.getOpType()).append("</OPTYPE>")
                .append("<TYPE>1</TYPE><SERIES></SERIES>")
                .append("<DOCNUM>").append(fiscalDocument.getDocumentNumber()).append("</DOCNUM>")
                .append("<DOCDATE>").append(fiscalDocument.getDocumentDate()).append("</DOCDATE>")
                .append("<SERIALNUM_RT>").append(fiscalDocument.getSerialNumber()).append("</SERIALNUM_RT>")
                .append("<LINEOPT>").append(fiscalDocument.getDescription()).append("</LINEOPT>")
                .append("<ATTRIBUTE>0</ATTRIBUTE></E_CANCEL_RT></CMD>");
        return this;
    }

    public OlivettiCommand createCancelCommand() {
        builderCommand.append("<CMD><CANCEL/></CMD>");
        return this;
    }

    public OlivettiCommand createFiscalCodeCommand(String fiscalCode) {
        builderCommand.append("<CMD><E_FISCALCODE><FISCALCODE>").append(fiscalCode).append("</FISCALCODE></E_FISCALCODE></CMD>");
        return this;
    }

    public OlivettiCommand createLotteryCommand(String code) {
        // Reuses the E_FISCALCODE element with FISCALCODE and ATTRIBUTE left empty, and carries
        // the code in IDCODE instead.
        builderCommand.append("<CMD><E_FISCALCODE><FISCALCODE></FISCALCODE><ATTRIBUTE></ATTRIBUTE><IDCODE>").append(code).append("</IDCODE></E_FISCALCODE></CMD>");
        return this;
    }

    public OlivettiCommand createSubtotalCommand(int mode) {
        // The mode is written as given, with no check.
        builderCommand.append("<CMD><E_SUBTOTAL><MODE>").append(mode).append("</MODE></E_SUBTOTAL></CMD>");
        return this;
    }

    public OlivettiCommand createPaperCutCommand() {
        builderCommand.append("<CMD><PAPERCUT/></CMD>");
        return this;
    }

    public OlivettiCommand createSaleCommand(Sale sale) {
        // When the quantity differs from 1.0, a SETITEM element with the quantity and discounted
        // price goes before the SALE_RT. For a qty of 2.0 the buffer gets SETITEM with QUANTITY
        // 2.0 and then the sale. The comparison is exact, so 1.0 skips SETITEM while 0.999 does
        // not.
        builderCommand.append((sale.getQty() != 1.0 ? "<CMD><SETITEM><QUANTITY>" + sale.getQty() + "</QUANTITY><AMOUNT>" + sale.getDiscountedPrice() + "</AMOUNT></SETITEM></CMD>" : ""))
                .append("<CMD><SALE_RT><AMOUNT>").append(sale.getAmount()).append("</AMOUNT>")
                .append("<DESCRIPTION>").append(sale.getDescription()).append("</DESCRIPTION>")
                .append("<VATVALUE>").append(sale.getVatDepartment()).append("</VATVALUE>")
                .append((!sale.getDescriptionTwo().trim().isEmpty() ? "<LINEOPT>" + sale.getDescriptionTwo() + "</LINEOPT><ATTRIBUTE>0</ATTRIBUTE>" : ""))
                .append("</SALE_RT></CMD>");
        return this;
    }

    public OlivettiCommand createCommandLinkExternalDeviceCommand() {
        builderCommand.append("<CMD><SETEXTERNALMODE><ENABLE>1</ENABLE></SETEXTERNALMODE></CMD>");
        return this;
    }
}
