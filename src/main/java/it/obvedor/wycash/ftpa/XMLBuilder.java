/*
 * Builds an electronic invoice XML document from an invoice record and the data reached through
 * the database handler. It also offers helpers that read XML or stylesheet text and apply an XSL
 * transform. InvoiceToXML loads the customer, activation data, receipt rows, VAT rates and notes.
 * From them it assembles a DOM with a header (transmission, seller, buyer) and a body (general
 * data, line details, VAT summary, optional transport, order and payment data). It then either
 * writes the DOM to a file named from a counter or a timestamp, or returns it as text. The single
 * shared instance keeps the context from the first getInstance call and the DBHandler obtained
 * from it.
 */
package it.obvedor.wycash.ftpa;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBuilder {
    /**
     * Context from the first getInstance call, used for the application helpers, the main logger
     * and the file manager.
     */
    private final Context mContext;
    /**
     * Database access obtained once in the constructor; every lookup in InvoiceToXML goes through
     * this handler.
     */
    private final DBHandler dbHandler;

    /**
     * Lazily created shared instance; once set, it is returned to every caller whatever context
     * they pass.
     */
    private static XMLBuilder XMLBuilderInstance;

    /**
     * Reachable only through getInstance, so the handler is fetched once per instance.
     */
    private XMLBuilder(Context context)
    {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(this.mContext);
    }

    /**
     * Creates the instance only when none exists yet; a context passed on any later call has no
     * effect.
     */
    public static XMLBuilder getInstance(Context context)
    {
        if(XMLBuilderInstance == null)
            XMLBuilderInstance = new XMLBuilder(context);

        return XMLBuilderInstance;
    }

    /**
     * Builds a name of the form seller country ISO2, then activation cf, then underscore, then a
     * yyyyMMddHHmmss timestamp, then .xml. Any exception while reading the activation data or the
     * country, such as a null result being dereferenced, drops the prefix and returns only the
     * timestamp plus .xml.
     */
    public String getFilename() {
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            return dbHandler.getCountryById(ao.getCountryId()).getIso2()
                    +ao.getCf()
                    +"_"+ DateController.todayFile("yyyyMMddHHmmss")
                    + ".xml";
        }catch (Exception e)
        {
            return DateController.todayFile("yyyyMMddHHmmss") + ".xml";
        }
    }

    /**
     * Applies the stylesheet text in xsl to the XML text in result and returns the transformed
     * output as a string. Both strings are encoded as UTF-8 bytes and fed to the transformer as
     * streams. A malformed stylesheet or document surfaces as the thrown exception.
     */
    public static String StaticTransform(String xsl, String result) 
            throws Exception 
    {
        byte bytes[] = result.getBytes(StandardCharsets.UTF_8);
        InputStream is = new ByteArrayInputStream(bytes);        
        StreamSource source = new StreamSource(is);
        // Reassigning bytes does not affect is, which keeps its own reference to the array holding
        // the XML.
        bytes = xsl.getBytes(StandardCharsets.UTF_8);
        InputStream styleIs = new ByteArrayInputStream(bytes);
        StreamSource stylesource = new StreamSource(styleIs);
        // A new factory and transformer are created on each call, so no transformer state is
        // shared between calls.
        Transformer transformer = TransformerFactory.newInstance()
        .newTransformer(stylesource);
        StringWriter writer = new StringWriter();
        StreamResult target = new StreamResult(writer);
        // The whole output is buffered in the StringWriter before it is returned.
        transformer.transform(source, target);
        result = writer.toString();
        is.close();
        styleIs.close();
        return result;
    }

    /**
     * Reads the whole file at the path given in result into a string, copying it in 1024-byte
     * chunks. ByteArrayOutputStream.toString decodes with the platform default charset. The
     * content is also written to the debug log.
     */
    public static String ReadXMLFile(String result)
            throws Exception 
    {        
        InputStream is = new FileInputStream(result);	               
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        // read returns -1 only at end of stream; each pass writes just the length bytes actually
        // read, so a short final chunk is not padded.
        while ( (length = is.read(buffer, 0, buffer.length)) != -1) 
        {
          baos.write(buffer, 0, length);
        }
        is.close();
        result = baos.toString();
        DebugLogger.getInstance().write("Log","xsl ==> "+result);
        return result;
    }
    /**
     * Same read loop as ReadXMLFile, but the source is the raw resource with id rawfile; an
     * unknown id makes openRawResource throw, and the exception reaches the caller.
     */
    public static String GetStyleSheet(Context ctx,int rawfile) 
            throws Exception 
    {
        String result = "";
        InputStream is = ctx.getResources().openRawResource(rawfile);        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ( (length = is.read(buffer, 0, buffer.length)) != -1) 
        {
          baos.write(buffer, 0, length);
        }
        is.close();
        result = baos.toString();
        DebugLogger.getInstance().write("Log","xsl ==> "+result);
        return result;
    }
    /**
     * Builds the invoice XML. When generateFileTempSuffix is true, the file is named with a
     * timestamp and the XML counter is left alone. When saveFile is true, the indented XML is
     * written to the invoices folder and the file name is returned. Otherwise the unindented XML
     * text is returned. Any exception is logged and null is returned, so callers must handle null.
     */
    public String InvoiceToXML(Fattura fattura,boolean generateFileTempSuffix,boolean saveFile) {
        try {
            Configuration configuration = WycashApplication.getCf(mContext);
            // Pauses the thread 50 ms before the database reads; an interrupt here lands in the
            // catch block and the method returns null.
            Thread.sleep(50);

            // If this lookup yields null, the getTipoSoggetto call below throws and the method
            // returns null.
            Cliente customer = dbHandler.getClienteById(fattura.getIdCliente());
            ActivationObject ao = WycashApplication.getAo(mContext);

            // version is written both into the root versione attribute and into
            // FormatoTrasmissione: FPR12 by default, FPA12 only when the customer's subject type
            // is 4.
            String version =  "FPR12";
            if(customer.getTipoSoggetto() == 4)
                version = "FPA12";

            // Init XML Doc
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Elements are created with createElement using prefixed names. The namespace
            // declarations are added as ordinary attributes, so the serializer prints names and
            // declarations exactly as written here.
            Element rootElement = document.createElement("p:FatturaElettronica");
            document.appendChild(rootElement);
            Attr attr = document.createAttribute("xsi:schemaLocation");
            attr.setValue("http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2 http://www.fatturapa.gov.it/export/fatturazione/sdi/fatturapa/v1.2/Schema_del_file_xml_FatturaPA_versione_1.2.xsd");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("xmlns:ds");
            attr.setValue("http://www.w3.org/2000/09/xmldsig#");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("versione");
            attr.setValue(version);
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("xmlns:p");
            attr.setValue("http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("xmlns:xsi");
            attr.setValue("http://www.w3.org/2001/XMLSchema-instance");
            rootElement.setAttributeNode(attr);
            // ---

            String filename = "";
            // customerCountry is assigned in the buyer block and reused later for the buyer
            // address and for the transport address Nazione. filename is set in the transmission
            // block and used only when saveFile is true.
            Country customerCountry;

            // header
            Element FatturaElettronicaHeader = document.createElement("FatturaElettronicaHeader");
            {
                //DATI TRASMISSIONE
                Element DatiTrasmissione = document.createElement("DatiTrasmissione");
                {
                    Element IdTrasmittente = document.createElement("IdTrasmittente");
                    Element IdPaese = document.createElement("IdPaese");
                    // Seller country from the activation data's country id; its ISO2 code feeds
                    // IdPaese and the file name prefix.
                    Country country = dbHandler.getCountryById(ao.getCountryId());

                    // With a permanent name, the value returned by getContantoreIncrese is padded
                    // to five digits with leading zeros, so 42 gives _00042.xml. The counter is
                    // saved back at once. With a temporary name the counter is not touched and the
                    // current timestamp is used instead.
                    if (generateFileTempSuffix == false) {
                        Contatore c = dbHandler.getContatoreXML();
                        // leftPad only pads and never truncates, so a value such as 123456 stays
                        // six digits long.
                        String num = StringUtils.leftPad(String.valueOf(c.getContantoreIncrese()), 5, "0");
                        filename = country.getIso2()
                                + ao.getCf()
                                + "_" + num
                                + ".xml";
                        // The counter is persisted here, before the rest of the document is built.
                        dbHandler.newOrEditContatore(c);
                    } else
                        filename = country.getIso2()
                                + ao.getCf()
                                + "_" + DateController.todayFile("yyyyMMddHHmmss")
                                + ".xml";


                    // IdTrasmittente pairs the seller country code with the activation cf.
                    IdPaese.appendChild(document.createTextNode(country.getIso2()));
                    IdTrasmittente.appendChild(IdPaese);

                    Element IdCodice = document.createElement("IdCodice");
                    IdCodice.appendChild(document.createTextNode(ao.getCf()));
                    IdTrasmittente.appendChild(IdCodice);

                    Element ProgressivoInvio = document.createElement("ProgressivoInvio");
                    // Series and number are concatenated with no separator: series A and number 15
                    // give A15. Numero in the body uses the reverse order with a slash.
                    ProgressivoInvio.appendChild(document.createTextNode(fattura.getSerieFattura() + fattura.getNumeroFattura()));

                    Element FormatoTrasmissione = document.createElement("FormatoTrasmissione");
                    FormatoTrasmissione.appendChild(document.createTextNode(version));

                    Element CodiceDestinatario = document.createElement("CodiceDestinatario");
                    // The recipient code is written as the customer holds it, with no emptiness
                    // check.
                    CodiceDestinatario.appendChild(document.createTextNode(customer.getCodiceDestinatario()));


                    // The output keeps append order, so reordering these calls reorders the XML
                    // children.
                    DatiTrasmissione.appendChild(IdTrasmittente);
                    DatiTrasmissione.appendChild(ProgressivoInvio);
                    DatiTrasmissione.appendChild(FormatoTrasmissione);
                    DatiTrasmissione.appendChild(CodiceDestinatario);

                    // ContattiTrasmittente appears only when the phone or the email is non-blank
                    // after trimming. It then holds only the non-blank ones, written untrimmed.
                    if ((!ao.getPhone().trim().isEmpty()) || (!ao.getEmail().trim().isEmpty())) {
                        Element ContattiTrasmittente = document.createElement("ContattiTrasmittente");

                        if (!ao.getPhone().trim().isEmpty()) {
                            Element Telefono = document.createElement("Telefono");
                            Telefono.appendChild(document.createTextNode(ao.getPhone()));
                            ContattiTrasmittente.appendChild(Telefono);
                        }

                        if (!ao.getEmail().trim().isEmpty()) {
                            Element Email = document.createElement("Email");
                            Email.appendChild(document.createTextNode(ao.getEmail()));
                            ContattiTrasmittente.appendChild(Email);
                        }

                        DatiTrasmissione.appendChild(ContattiTrasmittente);
                    }

                    // PECDestinatario is added only for a customer PEC that is non-blank after
                    // trimming.
                    if (!customer.getPec().trim().isEmpty()) {
                        Element PECDestinatario = document.createElement("PECDestinatario");
                        PECDestinatario.appendChild(document.createTextNode(customer.getPec()));
                        DatiTrasmissione.appendChild(PECDestinatario);
                    }
                }
                FatturaElettronicaHeader.appendChild(DatiTrasmissione);


                //CEDENTE
                Element CedentePresatore = document.createElement("CedentePrestatore");
                {
                    Element DatiAnagrafici = document.createElement("DatiAnagrafici");

                    // Seller IdFiscaleIVA pairs the country code with the activation VAT number;
                    // both are always written.
                    Element IdFiscaleIVA = document.createElement("IdFiscaleIVA");
                    Element IdPaese = document.createElement("IdPaese");
                    // Same country lookup as in the transmission block, done again for this block.
                    Country country = dbHandler.getCountryById(ao.getCountryId());
                    IdPaese.appendChild(document.createTextNode(country.getIso2()));
                    Element IdCodice = document.createElement("IdCodice");
                    IdCodice.appendChild(document.createTextNode(ao.getPiva()));
                    IdFiscaleIVA.appendChild(IdPaese);
                    IdFiscaleIVA.appendChild(IdCodice);

                    DatiAnagrafici.appendChild(IdFiscaleIVA);

                    {
                        // The seller tax code is added only when it is non-blank after trimming.
                        if (!ao.getCf().trim().isEmpty()) {
                            Element CodiceFiscale = document.createElement("CodiceFiscale");
                            CodiceFiscale.appendChild(document.createTextNode(ao.getCf()));
                            DatiAnagrafici.appendChild(CodiceFiscale);
                        }
                    }


                    // Anagrafica
                    {
                        Element Anagrafica = document.createElement("Anagrafica");
                        Element Denominazione = document.createElement("Denominazione");
                        String domain = ao.getDenominazione();
                        String regex = "/[\\'^£$%&*()}{@#~?><>,|=_+¬-]/";
                        if (domain.matches(regex))
                            domain = "<![CDATA[" + domain + "]]>";
                        Denominazione.appendChild(document.createTextNode(domain));
                        Anagrafica.appendChild(Denominazione);
                        DatiAnagrafici.appendChild(Anagrafica);
                    }

                    {
                        Element RegimeFiscale = document.createElement("RegimeFiscale");
                        // The fiscal regime code is written as stored in the activation data.
                        RegimeFiscale.appendChild(document.createTextNode(ao.getRegimeFiscale()));
                        DatiAnagrafici.appendChild(RegimeFiscale);
                    }
                    // ---

                    CedentePresatore.appendChild(DatiAnagrafici);


                    // Sede
                    Element Sede = document.createElement("Sede");
                    {
                        {
                            // Seller address: street, CAP, town and country are always written;
                            // house number and province only when non-blank after trimming.
                            Element Indirizzo = document.createElement("Indirizzo");
                            Indirizzo.appendChild(document.createTextNode(ao.getIndirizzo()));
                            Sede.appendChild(Indirizzo);
                        }

                        {
                            if (!ao.getCivico().trim().isEmpty()) {
                                Element NumeroCivico = document.createElement("NumeroCivico");
                                NumeroCivico.appendChild(document.createTextNode(ao.getCivico()));
                                Sede.appendChild(NumeroCivico);
                            }
                        }

                        {
                            Element CAP = document.createElement("CAP");
                            CAP.appendChild(document.createTextNode(ao.getCap()));
                            Sede.appendChild(CAP);
                        }

                        {
                            Element Comune = document.createElement("Comune");
                            Comune.appendChild(document.createTextNode(ao.getCity()));
                            Sede.appendChild(Comune);
                        }

                        {
                            if (!ao.getProvincia().trim().isEmpty()) {
                                Element Provincia = document.createElement("Provincia");
                                Provincia.appendChild(document.createTextNode(ao.getProvincia()));
                                Sede.appendChild(Provincia);
                            }
                        }

                        {
                            Element Nazione = document.createElement("Nazione");
                            // The seller address country reuses the activation country code.
                            Nazione.appendChild(document.createTextNode(country.getIso2()));
                            Sede.appendChild(Nazione);
                        }
                    }
                    // ---
                    CedentePresatore.appendChild(Sede);

                    // The && chain is evaluated left to right, so getFtPaData() is read only when
                    // the subject type is 4. The element needs a non-null administrative reference
                    // with non-empty text.
                    if(customer.getTipoSoggetto() == 4 && fattura.getFtPaData().getRiferimentoAmministrativo()!= null && !StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento()))
                    {
                        Element RiferimentoAmministrazione = document.createElement("RiferimentoAmministrazione");
                        RiferimentoAmministrazione.appendChild(document.createTextNode(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento()));
                        CedentePresatore.appendChild(RiferimentoAmministrazione);
                    }
                }
                FatturaElettronicaHeader.appendChild(CedentePresatore);


                // Cessionario
                Element CessionarioCommittente = document.createElement("CessionarioCommittente");
                {
                    Element DatiAnagrafici = document.createElement("DatiAnagrafici");

                    {
                        // The buyer country comes from the customer's own country id, independent
                        // of the seller country.
                        customerCountry = dbHandler.getCountryById(customer.getCountryId());
                        // StringUtils.isEmpty treats null and "" alike, so either one skips
                        // IdFiscaleIVA; a string of spaces still counts as present.
                        if (!StringUtils.isEmpty(customer.getPiva())) {
                            Element IdFiscaleIVA = document.createElement("IdFiscaleIVA");
                            Element IdPaese = document.createElement("IdPaese");
                            IdPaese.appendChild(document.createTextNode(customerCountry.getIso2()));
                            IdFiscaleIVA.appendChild(IdPaese);
                            Element IdCodice = document.createElement("IdCodice");
                            IdCodice.appendChild(document.createTextNode(customer.getPiva()));
                            IdFiscaleIVA.appendChild(IdCodice);
                            DatiAnagrafici.appendChild(IdFiscaleIVA);
                        }
                    }

                  // The tax code depends on the subject type. Types 1, 3 and 4 always write it,
                  // even when empty. Type 2 writes it only when it is non-empty. Any other value
                  // writes none.
                  switch (customer.getTipoSoggetto())
                    {
                        case 1:
                            Element CodiceFiscale = document.createElement("CodiceFiscale");
                            CodiceFiscale.appendChild(document.createTextNode(customer.getCf()));
                            DatiAnagrafici.appendChild(CodiceFiscale);
                            break;
                        case 2:
                            if(!StringUtils.isEmpty(customer.getCf()))
                            {
                                Element CodiceFiscalePersone = document.createElement("CodiceFiscale");
                                CodiceFiscalePersone.appendChild(document.createTextNode(customer.getCf()));
                                DatiAnagrafici.appendChild(CodiceFiscalePersone);
                            }
                            break;
                        case 3:
                        case 4:
                            Element CodiceFiscaleAzienda = document.createElement("CodiceFiscale");
                            CodiceFiscaleAzienda.appendChild(document.createTextNode(customer.getCf()));
                            DatiAnagrafici.appendChild(CodiceFiscaleAzienda);
                            break;
                    }

                    {
                        Element Anagrafica = document.createElement("Anagrafica");
                        // Type 1 is written as first and last name; every other type uses the
                        // company name as Denominazione.
                        if (customer.getTipoSoggetto() == 1) {
                            Element Nome = document.createElement("Nome");
                            Nome.appendChild(document.createTextNode(customer.getNome()));
                            Anagrafica.appendChild(Nome);

                            Element Cognome = document.createElement("Cognome");
                            Cognome.appendChild(document.createTextNode(customer.getCognome()));
                            Anagrafica.appendChild(Cognome);
                        } else {
                            String domain = customer.getRagioneSociale();
                            String regex = "/[\\'^£$%&*()}{@#~?><>,|=_+¬-]/";
                            if (domain.matches(regex))
                                domain = "<![CDATA[" + domain + "]]>";
                            Element Denominazione = document.createElement("Denominazione");
                            Denominazione.appendChild(document.createTextNode(domain));
                            Anagrafica.appendChild(Denominazione);
                        }
                        DatiAnagrafici.appendChild(Anagrafica);
                    }
                    // ---

                    CessionarioCommittente.appendChild(DatiAnagrafici);

                    // Sede
                    Element Sede = document.createElement("Sede");
                    {
                        // Buyer street, town and country are always written; the province only
                        // when non-blank after trimming.
                        Element Indirizzo = document.createElement("Indirizzo");
                        Indirizzo.appendChild(document.createTextNode(customer.getIndirizzo()));
                        Sede.appendChild(Indirizzo);
                    }

                    {
                        Element CAP = document.createElement("CAP");
                        // The customer's own CAP is used only when the buyer country ISO2 equals
                        // IT, ignoring case. Every other country gets the fixed 00000.
                        if (customerCountry.getIso2().equalsIgnoreCase("IT"))
                            CAP.appendChild(document.createTextNode(customer.getCap()));
                        else
                            CAP.appendChild(document.createTextNode("00000"));
                        Sede.appendChild(CAP);
                    }

                    {
                        Element Comune = document.createElement("Comune");
                        Comune.appendChild(document.createTextNode(customer.getCity()));
                        Sede.appendChild(Comune);
                    }

                    {
                        if (!customer.getProvincia().trim().isEmpty()) {
                            Element Provincia = document.createElement("Provincia");
                            Provincia.appendChild(document.createTextNode(customer.getProvincia()));
                            Sede.appendChild(Provincia);
                        }
                    }

                    {
                        Element Nazione = document.createElement("Nazione");
                        Nazione.appendChild(document.createTextNode(customerCountry.getIso2()));
                        Sede.appendChild(Nazione);
                    }

                    CessionarioCommittente.appendChild(Sede);
                    // ---
                }
                FatturaElettronicaHeader.appendChild(CessionarioCommittente);
            }
            rootElement.appendChild(FatturaElettronicaHeader);
            // ---


            //body
            Element FatturaElettronicaBody = document.createElement("FatturaElettronicaBody");
            // Declared outside the general-data block because they are attached to the body only
            // after DatiGenerali is complete.
            Element DatiPagamento;
            Element DatiBeniServizi;
            // Filled by the VAT summary loop. Reused for ImportoTotaleDocumento and, without split
            // payment, for ImportoPagamento.
            double totale = 0.0d;
            //  dati Generali
            Element DatiGenerali = document.createElement("DatiGenerali");
            {
                //dati Generali
                Element DatiGeneraliDocumento = document.createElement("DatiGeneraliDocumento");
                {
                    Element TipoDocumento = document.createElement("TipoDocumento");
                    /*
                    TD01 : fattura
                    TD04 : nota a credito
                    TD24 : Scontrino
                     */
                    if (fattura.getNotaCredito() == 1) {
                        //nota a credito
                        TipoDocumento.appendChild(document.createTextNode("TD04"));
                    } else {
                        // The credit-note flag is checked first and wins. Outside credit notes,
                        // getFatturaDiretta equal to 1 selects TD01, and any other value selects
                        // TD24.
                        if (fattura.getFatturaDiretta() == 1) {
                            TipoDocumento.appendChild(document.createTextNode("TD01"));
                        } else {
                            TipoDocumento.appendChild(document.createTextNode("TD24"));
                        }
                    }
                    DatiGeneraliDocumento.appendChild(TipoDocumento);

                    Element Divisa = document.createElement("Divisa");
                    // The currency is fixed to EUR for every document.
                    Divisa.appendChild(document.createTextNode("EUR"));
                    DatiGeneraliDocumento.appendChild(Divisa);

                    Element Data = document.createElement("Data");
                    // The invoice date is formatted by DateController.internationalDateTime, the
                    // same helper used for the note dates further down.
                    Data.appendChild(document.createTextNode(DateController.internationalDateTime(fattura.getDataFattura())));
                    DatiGeneraliDocumento.appendChild(Data);

                    Element Numero = document.createElement("Numero");
                    // For number 15 and series A this gives 15/A.
                    String n = fattura.getNumeroFattura() + "/" + fattura.getSerieFattura();
                    Numero.appendChild(document.createTextNode(n));
                    DatiGeneraliDocumento.appendChild(Numero);
                }
                // Created here but filled and appended only after the VAT summary loop, so in the
                // output it follows Numero inside DatiGeneraliDocumento.
                Element ImportoTotaleDocumento = document.createElement("ImportoTotaleDocumento");

                //dati Pagamento
                DatiPagamento = document.createElement("DatiPagamento");
                //FattureBeniServizi
                DatiBeniServizi = document.createElement("DatiBeniServizi");
                {
                    // Receipt ids for the multi-receipt path; read only when getIdVenban() is 0.
                    List<Integer> venbanToPrint = fattura.getListOfVenbanIdAsArray();

                    // Maps a VAT id to its summed taxable amount and tax. Both paths fill it, and
                    // it drives the DatiRiepilogo blocks and the document total.
                    HashMap<Integer, ItemResocontoIva> resocontoIva = new HashMap<>();
                    // Numbers the DettaglioLinee and also the trailing notes line that follows
                    // them.
                    int count = 0;
                    // rate of the last product row, used for the additional notes line
                    AliquotaIva lastAliquotaIva = null;

                    // A non-zero idVenban selects the path that lists each receipt row. Otherwise
                    // each receipt in the list is condensed into one line per VAT rate.
                    if (fattura.getIdVenban() != 0) {

                        Venban venban = dbHandler.getVenbanByIdVenban(fattura.getIdVenban());

                        // The row tree is flattened with toValueList, and the order of that list
                        // is the order of the output lines.
                        TreeNode<VenbanRow> treenode = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
                        List<VenbanRow> listRows = treenode.toValueList();
                        for (VenbanRow row : listRows) {
                            // Rows of type C or V produce no line and do not advance count, so
                            // NumeroLinea stays contiguous.
                            if (row.getTipo().equalsIgnoreCase("C") || row.getTipo().equalsIgnoreCase("V"))
                                continue;

                            // A row whose price equals exactly 0 is dropped unless the
                            // configuration allows fiscal zero. ME rows are kept either way.
                            if (configuration.isPrintFiscalZero() == false && row.getPrezzo() == 0 && !row.getTipo().equalsIgnoreCase("ME"))
                                continue;

                            // Each remaining row yields one DettaglioLinee. A type that matches
                            // none of the branches below gets only NumeroLinea, plus the receipt
                            // reference in the TD24 case.
                            Element DettaglioLinee = document.createElement("DettaglioLinee");
                            {
                                Element NumeroLinea = document.createElement("NumeroLinea");
                                NumeroLinea.appendChild(document.createTextNode(String.valueOf(count + 1)));
                                DettaglioLinee.appendChild(NumeroLinea);
                            }

                            // Product-like types share this layout: optional article code,
                            // description, quantity, net unit price, optional discount, net total,
                            // VAT rate, and a contribution to the VAT summary.
                            if (row.getTipo().equalsIgnoreCase("VE") || row.getTipo().equalsIgnoreCase("RE") || row.getTipo().equalsIgnoreCase("O") || row.getTipo().equalsIgnoreCase("PVF") || row.getTipo().equalsIgnoreCase("GVF")
                                    || row.getTipo().equalsIgnoreCase("ME") || row.getTipo().equalsIgnoreCase("SRV") || row.getTipo().equalsIgnoreCase("MR")) {
                                // The product is used only for its code; if the lookup yields
                                // null, CodiceArticolo is left out and the line is still written.
                                Prodotto product = dbHandler.getProduct(new GetById(row.getIdProdotto()));

                                // Only this branch updates lastAliquotaIva on this path; discount
                                // and surcharge rows leave it as it was.
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                lastAliquotaIva = aliquotaIva;
                                if (product != null) {
                                    Element CodiceArticolo = document.createElement("CodiceArticolo");
                                    {
                                        Element CodiceTipo = document.createElement("CodiceTipo");
                                        CodiceTipo.appendChild(document.createTextNode("Codice Art. Cliente"));
                                        CodiceArticolo.appendChild(CodiceTipo);

                                        Element CodiceValore = document.createElement("CodiceValore");
                                        CodiceValore.appendChild(document.createTextNode(product.getCodice()));
                                        CodiceArticolo.appendChild(CodiceValore);
                                    }
                                    DettaglioLinee.appendChild(CodiceArticolo);
                                }


                                {
                                    Element Descrizione = document.createElement("Descrizione");
                                    Descrizione.appendChild(document.createTextNode(row.getDescrizioneProdotto()));
                                    DettaglioLinee.appendChild(Descrizione);
                                }

                                // Quantity defaults to 1 when the row quantity is zero or
                                // negative. Otherwise it is rounded half-up to 5 decimals and
                                // printed with 5, so 2 becomes 2.00000.
                                double quantita = 1.0d;
                                if (row.getQty() > 0.0d) {
                                    quantita = row.getQty();
                                    quantita = Precision.round(quantita, 5, BigDecimal.ROUND_HALF_UP);
                                }
                                {
                                    Element Quantita = document.createElement("Quantita");
                                    // String.format uses the default locale, which may produce
                                    // 2,00000. replace turns the comma into a dot, and %f adds no
                                    // grouping separators that could be hit by the replace.
                                    Quantita.appendChild(document.createTextNode(String.format("%.5f", quantita).replace(",", ".")));
                                    DettaglioLinee.appendChild(Quantita);
                                }

                                double prezzoTempDiscount;
                                {
                                    double sconto = row.getSconto();
                                    double prezzo = row.getPrezzo();
                                    // Row prices include VAT, and v1 removes it as price / (rate +
                                    // 100) * 100, rounded to 6 places. For example, 12.20 at rate
                                    // 22 gives 12.20 / 122 * 100 = 10.000000.
                                    double v1 = Precision.round((prezzo / (aliquotaIva.getAliquota() + 100)) * 100.0d, 6, BigDecimal.ROUND_HALF_UP);
                                    // Utils.substract gets v1 and sconto percent of v1, at
                                    // precision 6; with sconto 10 and v1 10.000000 the second
                                    // argument is 1.000000. When sconto is not positive, the value
                                    // is reset to v1.
                                    prezzoTempDiscount = Utils.substract(v1, sconto * v1 / 100.0d, 6);
                                    if (!(sconto > 0.0d))
                                        prezzoTempDiscount = v1;
                                    Element PrezzoUnitario = document.createElement("PrezzoUnitario");
                                    // PrezzoUnitario shows the undiscounted net price. The
                                    // discount appears only in ScontoMaggiorazione and in
                                    // PrezzoTotale.
                                    PrezzoUnitario.appendChild(document.createTextNode(String.format("%.6f", v1).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoUnitario);
                                }

                                {
                                    double sconto = row.getSconto();
                                    // Written only for a positive discount: type SC with the
                                    // percent rounded half-up to 2 places, so 10 prints as 10.00.
                                    if (sconto > 0.0d) {
                                        Element ScontoMaggiorazione = document.createElement("ScontoMaggiorazione");
                                        {
                                            Element Tipo = document.createElement("Tipo");
                                            Tipo.appendChild(document.createTextNode("SC"));
                                            ScontoMaggiorazione.appendChild(Tipo);

                                            Element Percentuale = document.createElement("Percentuale");
                                            Percentuale.appendChild(document.createTextNode(String.format("%.2f", Precision.round(sconto, 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                            ScontoMaggiorazione.appendChild(Percentuale);
                                        }
                                        DettaglioLinee.appendChild(ScontoMaggiorazione);
                                    }
                                }

                                {
                                    // Net line total is the discounted net unit price times
                                    // quantity, rounded half-up to 2 places; 9.000000 with
                                    // quantity 2 prints 18.00.
                                    double v1 = prezzoTempDiscount * quantita;
                                    Element PrezzoTotale = document.createElement("PrezzoTotale");
                                    PrezzoTotale.appendChild(document.createTextNode(String.format("%.2f", Precision.round(v1, 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoTotale);
                                }

                                {

                                    Element AliquotaIVA = document.createElement("AliquotaIVA");
                                    // The rate is rounded to 2 places and printed with a dot, so
                                    // 22 gives 22.00. A zero rate also needs Natura, taken from
                                    // the rate record.
                                    AliquotaIVA.appendChild(document.createTextNode(String.format(Locale.getDefault(), "%.2f", Precision.round(aliquotaIva.getAliquota(), 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(AliquotaIVA);
                                    if (aliquotaIva.getAliquota() == 0.0d) {
                                        Element Natura = document.createElement("Natura");
                                        Natura.appendChild(document.createTextNode(aliquotaIva.getNatura()));
                                        DettaglioLinee.appendChild(Natura);
                                    }
                                }

                                {
                                    // The summary uses the row's stored total, VAT included, not
                                    // the line total above. A total of 24.40 at rate 22 gives
                                    // imponibile 20.000000 and iva 4.400000, and two such rows at
                                    // one VAT id sum to 40 and 8.8.
                                    double prezzoTotale = row.getTotale();
                                    double imponibile = Precision.round((prezzoTotale / (aliquotaIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(prezzoTotale - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                    // The first row for a VAT id creates the entry. Later rows add
                                    // to that same object, so the put writes back the entry
                                    // already in the map.
                                    if (!resocontoIva.containsKey(row.getIdIva()))
                                        resocontoIva.put(row.getIdIva(), new ItemResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                                    else {
                                        ItemResocontoIva item = resocontoIva.get(row.getIdIva());
                                        item.setImponibile(item.getImponibile() + imponibile);
                                        item.setIva(item.getIva() + iva);
                                        resocontoIva.put(row.getIdIva(), item);
                                    }
                                }
                            }else if(row.getTipo().equalsIgnoreCase("SC") || row.getTipo().equalsIgnoreCase("SGF")|| row.getTipo().equalsIgnoreCase("SPP"))
                            {
                                //gestione sconto
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                {
                                    // Discount rows of types SC, SGF and SPP get the fixed
                                    // description SCONTO. They have no article code and no
                                    // ScontoMaggiorazione.
                                    Element Descrizione = document.createElement("Descrizione");
                                    Descrizione.appendChild(document.createTextNode("SCONTO"));
                                    DettaglioLinee.appendChild(Descrizione);
                                }

                                double quantita = 1.0d;
                                if (row.getQty() > 0.0d) {
                                    quantita = row.getQty();
                                    quantita = Precision.round(quantita, 5, BigDecimal.ROUND_HALF_UP);
                                }
                                {
                                    Element Quantita = document.createElement("Quantita");
                                    Quantita.appendChild(document.createTextNode(String.format("%.5f", quantita).replace(",", ".")));
                                    DettaglioLinee.appendChild(Quantita);
                                }

                                // Price and discounted price are both made net of VAT as for
                                // product rows; 6.10 at rate 22 gives 5.000000.
                                double prezzoUnitario = Precision.round((row.getPrezzo() / (aliquotaIva.getAliquota() + 100)) * 100.0d, 6, BigDecimal.ROUND_HALF_UP);
                                double prezzoScontato = Precision.round((row.getPrezzoScontato() / (aliquotaIva.getAliquota() + 100)) * 100.0d, 6, BigDecimal.ROUND_HALF_UP);
                                // The line total uses the discounted net price only when the row
                                // has a positive sconto, and otherwise the net price; both are
                                // multiplied by quantity. Quantity 1 and 5.000000 print 5.00.
                                double totaleRiga = quantita * prezzoUnitario;
                                if (row.getSconto() > 0.0d)
                                    totaleRiga = quantita * prezzoScontato;
                                {
                                    Element PrezzoUnitario = document.createElement("PrezzoUnitario");
                                    PrezzoUnitario.appendChild(document.createTextNode(String.format("%.6f", prezzoUnitario).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoUnitario);
                                }

                                {
                                    Element PrezzoTotale = document.createElement("PrezzoTotale");
                                    PrezzoTotale.appendChild(document.createTextNode(String.format("%.2f", Precision.round(totaleRiga, 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoTotale);
                                }

                                {
                                    Element AliquotaIVA = document.createElement("AliquotaIVA");
                                    AliquotaIVA.appendChild(document.createTextNode(String.format("%.2f", Precision.round(aliquotaIva.getAliquota(), 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(AliquotaIVA);
                                    if (aliquotaIva.getAliquota() == 0.0d) {
                                        Element Natura = document.createElement("Natura");
                                        Natura.appendChild(document.createTextNode(aliquotaIva.getNatura()));
                                        DettaglioLinee.appendChild(Natura);
                                    }
                                }

                                {
                                    // The stored row total is split into taxable amount and tax
                                    // and added into the same per-rate sums as the product rows.
                                    double prezzoTotale = row.getTotale();
                                    double imponibile = Precision.round((prezzoTotale / (aliquotaIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(prezzoTotale - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                    if (!resocontoIva.containsKey(row.getIdIva()))
                                        resocontoIva.put(row.getIdIva(), new ItemResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                                    else {
                                        ItemResocontoIva item = resocontoIva.get(row.getIdIva());
                                        item.setImponibile(item.getImponibile() + imponibile);
                                        item.setIva(item.getIva() + iva);
                                        resocontoIva.put(row.getIdIva(), item);
                                    }
                                }
                            }else if(row.getTipo().equalsIgnoreCase("MG"))
                            {
                                //gestione maggiorazione
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                {
                                    // Surcharge rows of type MG follow the discount layout, with
                                    // the fixed description MAGGIORAZIONE.
                                    Element Descrizione = document.createElement("Descrizione");
                                    Descrizione.appendChild(document.createTextNode("MAGGIORAZIONE"));
                                    DettaglioLinee.appendChild(Descrizione);
                                }

                                double quantita = 1.0d;
                                if (row.getQty() > 0.0d) {
                                    quantita = row.getQty();
                                    quantita = Precision.round(quantita, 5, BigDecimal.ROUND_HALF_UP);
                                }
                                {
                                    Element Quantita = document.createElement("Quantita");
                                    Quantita.appendChild(document.createTextNode(String.format("%.5f", quantita).replace(",", ".")));
                                    DettaglioLinee.appendChild(Quantita);
                                }

                                // Same net-price and line-total rules as the discount branch.
                                double prezzoUnitario = Precision.round((row.getPrezzo() / (aliquotaIva.getAliquota() + 100)) * 100.0d, 6, BigDecimal.ROUND_HALF_UP);
                                double prezzoScontato = Precision.round((row.getPrezzoScontato() / (aliquotaIva.getAliquota() + 100)) * 100.0d, 6, BigDecimal.ROUND_HALF_UP);
                                double totaleRiga = quantita * prezzoUnitario;
                                if (row.getSconto() > 0.0d)
                                    totaleRiga = quantita * prezzoScontato;
                                {
                                    Element PrezzoUnitario = document.createElement("PrezzoUnitario");
                                    PrezzoUnitario.appendChild(document.createTextNode(String.format("%.6f", prezzoUnitario).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoUnitario);
                                }

                                {
                                    Element PrezzoTotale = document.createElement("PrezzoTotale");
                                    PrezzoTotale.appendChild(document.createTextNode(String.format("%.2f", Precision.round(totaleRiga, 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoTotale);
                                }

                                {
                                    Element AliquotaIVA = document.createElement("AliquotaIVA");
                                    AliquotaIVA.appendChild(document.createTextNode(String.format("%.2f", Precision.round(aliquotaIva.getAliquota(), 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(AliquotaIVA);
                                    if (aliquotaIva.getAliquota() == 0.0d) {
                                        Element Natura = document.createElement("Natura");
                                        Natura.appendChild(document.createTextNode(aliquotaIva.getNatura()));
                                        DettaglioLinee.appendChild(Natura);
                                    }
                                }

                                {
                                    // Same split of the row total as above, but these values are
                                    // summed without rounding to 6 places.
                                    double prezzoTotale = row.getTotale();
                                    double imponibile = (prezzoTotale / (aliquotaIva.getAliquota() + 100)) * 100;
                                    double iva = prezzoTotale - imponibile;
                                    if (!resocontoIva.containsKey(row.getIdIva()))
                                        resocontoIva.put(row.getIdIva(), new ItemResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                                    else {
                                        ItemResocontoIva item = resocontoIva.get(row.getIdIva());
                                        item.setImponibile(item.getImponibile() + imponibile);
                                        item.setIva(item.getIva() + iva);
                                        resocontoIva.put(row.getIdIva(), item);
                                    }
                                }
                            }

                            // When the document is neither a credit note nor a direct invoice (the
                            // TD24 case), each line carries a SCONTRINO reference to the receipt
                            // with text, number and date.
                            if (fattura.getFatturaDiretta() == 0 && fattura.getNotaCredito() == 0) {
                                Element AltriDatiGestionali = document.createElement("AltriDatiGestionali");
                                {
                                    Element TipoDato = document.createElement("TipoDato");
                                    TipoDato.appendChild(document.createTextNode("SCONTRINO"));
                                    AltriDatiGestionali.appendChild(TipoDato);
                                }

                                SimpleDateFormat  sdfY = DateController.getInternationalPattern();
                                // The receipt date string is parsed with the international
                                // pattern. A string that does not match throws ParseException,
                                // which lands in the outer catch and makes the method return null.
                                Date ventbanDate = sdfY.parse(venban.getData());
                                {
                                    Element RiferimentoTesto = document.createElement("RiferimentoTesto");
                                    // The reference text reads Sc. Fiscale N., then the receipt
                                    // number, then del, then the formatted date.
                                    RiferimentoTesto.appendChild(document.createTextNode("Sc. Fiscale N. "+venban.getNumero()+" del "+DateController.formatToInternationalData(ventbanDate)));
                                    AltriDatiGestionali.appendChild(RiferimentoTesto);
                                }

                                {
                                    Element RiferimentoNumero = document.createElement("RiferimentoNumero");
                                    // ".00" is appended as text, so receipt number 123 becomes
                                    // 123.00.
                                    RiferimentoNumero.appendChild(document.createTextNode(venban.getNumero()+".00"));
                                    AltriDatiGestionali.appendChild(RiferimentoNumero);
                                }

                                {
                                    Element RiferimentoData = document.createElement("RiferimentoData");
                                    RiferimentoData.appendChild(document.createTextNode(DateController.formatToInternationalData(ventbanDate)));
                                    AltriDatiGestionali.appendChild(RiferimentoData);
                                }

                                DettaglioLinee.appendChild(AltriDatiGestionali);
                            }

                            // The line is attached and count advanced only at this point, after
                            // all optional parts have been added.
                            DatiBeniServizi.appendChild(DettaglioLinee);

                            count++;
                        }
                    }else
                    {
                        // Every row of every receipt is read, with no type or zero-price filter.
                        // Rows are grouped by VAT id twice: into tmpResocontoIva for this
                        // receipt's lines and into resocontoIva for the document summary.
                        count = 0;
                        for (int IdVenban : venbanToPrint) {
                            TreeNode<VenbanRow> treeNode = dbHandler.getVenbanRowsByVenbanId(IdVenban, false);
                            HashMap<Integer,ItemResocontoIva> tmpResocontoIva = new HashMap<>();
                            Venban venban = dbHandler.getVenbanByIdVenban(IdVenban);
                            for(VenbanRow row : treeNode.toValueList())
                            {
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                // lastAliquotaIva follows every row here, so it ends as the rate
                                // of the last row of the last receipt.
                                lastAliquotaIva = aliquotaIva;
                                double prezzoIvato = row.getTotale();
                                // The taxable amount is rounded to 6 places and iva is the
                                // unrounded remainder; 24.40 at rate 22 gives 20.000000 and about
                                // 4.4.
                                double imponibile = Precision.round((prezzoIvato/(aliquotaIva.getAliquota()+100))*100,6,BigDecimal.ROUND_HALF_UP);
                                double iva = prezzoIvato-imponibile;

                                if(!tmpResocontoIva.containsKey(row.getIdIva()))
                                    tmpResocontoIva.put(row.getIdIva(),new ItemResocontoIva(imponibile,iva,aliquotaIva.getDescrizione()));
                                else
                                {
                                    ItemResocontoIva item = tmpResocontoIva.get(row.getIdIva());
                                    item.setImponibile(item.getImponibile()+imponibile);
                                    item.setIva(item.getIva()+iva);
                                    tmpResocontoIva.put(row.getIdIva(),item);
                                }

                                if(!resocontoIva.containsKey(row.getIdIva()))
                                    resocontoIva.put(row.getIdIva(),new ItemResocontoIva(imponibile,iva,aliquotaIva.getDescrizione()));
                                else
                                {
                                    ItemResocontoIva item = resocontoIva.get(row.getIdIva());
                                    item.setImponibile(item.getImponibile()+imponibile);
                                    item.setIva(item.getIva()+iva);
                                    resocontoIva.put(row.getIdIva(),item);
                                }

                            }
                            // line numbering restarts for each receipt
                            count = 0;
                            // One line per VAT rate of this receipt. HashMap iteration does not
                            // follow insertion order, so the order among rates is not set by the
                            // row order.
                            Iterator it = tmpResocontoIva.entrySet().iterator();
                            while(it.hasNext()) {
                                Map.Entry pair = (Map.Entry)it.next();

                                ItemResocontoIva item = (ItemResocontoIva) pair.getValue();
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById((int)pair.getKey());

                                Element DettaglioLinee = document.createElement("DettaglioLinee");
                                {
                                    Element NumeroLinea = document.createElement("NumeroLinea");
                                    NumeroLinea.appendChild(document.createTextNode(String.valueOf(count + 1)));
                                    DettaglioLinee.appendChild(NumeroLinea);
                                }

                                // The receipt date is parsed once per rate line; a parse failure
                                // lands in the outer catch.
                                SimpleDateFormat sdfY = DateController.getInternationalPattern();
                                Date ventbanDate = sdfY.parse(venban.getData());
                                {
                                    Element Descrizione = document.createElement("Descrizione");
                                    // The description names the receipt by number and date, the
                                    // same text the other path puts in RiferimentoTesto.
                                    Descrizione.appendChild(document.createTextNode("Sc. Fiscale N. "+venban.getNumero()+" del "+DateController.formatToInternationalData(ventbanDate)));
                                    DettaglioLinee.appendChild(Descrizione);
                                }

                                {
                                    // Quantity is always 1, so the unit price carries this rate's
                                    // whole taxable amount: 20.000000 as unit price and 20.00 as
                                    // total.
                                    double quantita = 1.0d;
                                    Element Quantita = document.createElement("Quantita");
                                    Quantita.appendChild(document.createTextNode(String.format("%.5f", quantita).replace(",", ".")));
                                    DettaglioLinee.appendChild(Quantita);
                                }

                                {
                                    // The unit price is rounded to 6 places and the total to 2,
                                    // both from the same per-rate taxable sum.
                                    double prezzoUnitario = Precision.round(item.getImponibile(),6,BigDecimal.ROUND_HALF_UP);
                                    Element PrezzoUnitario = document.createElement("PrezzoUnitario");
                                    PrezzoUnitario.appendChild(document.createTextNode(String.format("%.6f", prezzoUnitario).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoUnitario);
                                }

                                {
                                    double prezzoTotale = Precision.round(item.getImponibile(),2,BigDecimal.ROUND_HALF_UP);
                                    Element PrezzoTotale = document.createElement("PrezzoTotale");
                                    PrezzoTotale.appendChild(document.createTextNode(String.format("%.2f", prezzoTotale).replace(",", ".")));
                                    DettaglioLinee.appendChild(PrezzoTotale);

                                }

                                {
                                    Element AliquotaIVA = document.createElement("AliquotaIVA");
                                    AliquotaIVA.appendChild(document.createTextNode(String.format("%.2f", Precision.round(aliquotaIva.getAliquota(), 2, BigDecimal.ROUND_HALF_UP)).replace(",", ".")));
                                    DettaglioLinee.appendChild(AliquotaIVA);
                                    if (aliquotaIva.getAliquota() == 0.0d) {
                                        Element Natura = document.createElement("Natura");
                                        Natura.appendChild(document.createTextNode(aliquotaIva.getNatura()));
                                        DettaglioLinee.appendChild(Natura);
                                    }
                                }

                                {
                                    // The SCONTRINO reference for this receipt. Its notes, each
                                    // followed by a newline, are trimmed and passed to
                                    // Utils.substring with 60 to form RiferimentoTesto, which is
                                    // skipped when the list is null or empty or the text is blank.
                                    // Each rate line of the receipt repeats the same notes.
                                    Element AltriDatiGestionali = document.createElement("AltriDatiGestionali");
                                    {
                                        Element TipoDato = document.createElement("TipoDato");
                                        TipoDato.appendChild(document.createTextNode("SCONTRINO"));
                                        AltriDatiGestionali.appendChild(TipoDato);
                                    }

                                    // Same string and pattern as ventbanDate, so tmpDate holds the
                                    // same date.
                                    Date tmpDate = sdfY.parse(venban.getData());
                                    ArrayList<Nota> noteScontrino = dbHandler.getNoteScontrinoByVenbanId(IdVenban);
                                    if (noteScontrino != null && !noteScontrino.isEmpty()) {
                                        StringBuilder tmpNote = new StringBuilder();
                                        for (Nota nota : noteScontrino) {
                                            tmpNote.append(nota.getLine());
                                            tmpNote.append("\n");
                                        }
                                        if (!tmpNote.toString().trim().isEmpty()) {
                                            Element RiferimentoTesto = document.createElement("RiferimentoTesto");
                                            RiferimentoTesto.appendChild(document.createTextNode(Utils.substring(tmpNote.toString().trim(),60)));
                                            AltriDatiGestionali.appendChild(RiferimentoTesto);
                                        }
                                    }

                                    Element RiferimentoNumero = document.createElement("RiferimentoNumero");
                                    RiferimentoNumero.appendChild(document.createTextNode(venban.getNumero()+".00"));
                                    AltriDatiGestionali.appendChild(RiferimentoNumero);



                                    Element RiferimentoData = document.createElement("RiferimentoData");
                                    RiferimentoData.appendChild(document.createTextNode(DateController.formatToInternationalData(tmpDate)));
                                    AltriDatiGestionali.appendChild(RiferimentoData);

                                    DettaglioLinee.appendChild(AltriDatiGestionali);
                                }

                                DatiBeniServizi.appendChild(DettaglioLinee);
                                count++;
                            }

                        }
                    }

                    // Additional-information line: receipt notes of idVenban plus the invoice's
                    // own notes. In the multi-receipt path idVenban is 0. The line is emitted
                    // whenever the list is non-empty and a product row supplied a rate, even if
                    // every note is blank; blank notes just add no AltriDatiGestionali.
                    ArrayList<Nota> note = new ArrayList<>(dbHandler.getNoteScontrinoByVenbanId(fattura.getIdVenban()));
                    // Invoice notes are appended after the receipt notes, so they follow them in
                    // the output.
                    note.addAll(dbHandler.getNoteFattura(fattura.getId()));

                    // count + 1 places this line right after the last line written. On the
                    // multi-receipt path that means after the last receipt's lines, since count
                    // restarts for each receipt.
                    if(!note.isEmpty() && lastAliquotaIva != null)
                    {
                        Element DettaglioLinee = document.createElement("DettaglioLinee");
                        {
                            Element NumeroLinea = document.createElement("NumeroLinea");
                            NumeroLinea.appendChild(document.createTextNode(String.valueOf(count + 1)));
                            DettaglioLinee.appendChild(NumeroLinea);
                        }

                        {
                            Element Descrizione = document.createElement("Descrizione");
                            Descrizione.appendChild(document.createTextNode("Informazioni aggiuntive del documento"));
                            DettaglioLinee.appendChild(Descrizione);
                        }

                        {
                            Element Quantita = document.createElement("Quantita");
                            // Quantity, unit price and total are fixed zero strings, and this line
                            // is not added to resocontoIva, so it changes no amount.
                            Quantita.appendChild(document.createTextNode("0.00"));
                            DettaglioLinee.appendChild(Quantita);
                        }

                        {
                            Element PrezzoUnitario = document.createElement("PrezzoUnitario");
                            PrezzoUnitario.appendChild(document.createTextNode("0.00000"));
                            DettaglioLinee.appendChild(PrezzoUnitario);
                        }

                        {
                            Element PrezzoTotale = document.createElement("PrezzoTotale");
                            PrezzoTotale.appendChild(document.createTextNode("0.00"));
                            DettaglioLinee.appendChild(PrezzoTotale);
                        }

                        {
                            // The rate and Natura come from lastAliquotaIva: the last product row
                            // on one path, and the last row of the last receipt on the other.
                            Element AliquotaIVA = document.createElement("AliquotaIVA");
                            AliquotaIVA.appendChild(document.createTextNode(String.format(Locale.getDefault(),"%.2f", Precision.round(lastAliquotaIva.getAliquota(),2,BigDecimal.ROUND_HALF_UP)).replace(",",".")));
                            DettaglioLinee.appendChild(AliquotaIVA);
                            if (lastAliquotaIva.getAliquota()==0.0d)
                            {
                                Element Natura = document.createElement("Natura");
                                Natura.appendChild(document.createTextNode(lastAliquotaIva.getNatura()));
                                DettaglioLinee.appendChild(Natura);
                            }
                        }

                        for(Nota n : note)
                        {
                            // Each note with non-blank trimmed text gets its own
                            // AltriDatiGestionali of type Note, with text passed through
                            // Utils.substring with 60 and dated with the invoice date.
                            if(!StringUtils.isEmpty(n.getLine().trim()))
                            {
                                Element AltriDatiGestionali = document.createElement("AltriDatiGestionali");
                                {
                                    Element TipoDato = document.createElement("TipoDato");
                                    TipoDato.appendChild(document.createTextNode("Note"));
                                    AltriDatiGestionali.appendChild(TipoDato);
                                }

                                Element RiferimentoTesto = document.createElement("RiferimentoTesto");
                                RiferimentoTesto.appendChild(document.createTextNode(Utils.substring(n.getLine().trim(),60)));
                                AltriDatiGestionali.appendChild(RiferimentoTesto);


                                Element RiferimentoData = document.createElement("RiferimentoData");
                                RiferimentoData.appendChild(document.createTextNode(DateController.internationalDateTime(fattura.getDataFattura())));
                                AltriDatiGestionali.appendChild(RiferimentoData);

                                DettaglioLinee.appendChild(AltriDatiGestionali);
                            }
                        }

                        DatiBeniServizi.appendChild(DettaglioLinee);

                    }

                    // One DatiRiepilogo per VAT id, in HashMap iteration order. The same loop sums
                    // totale from the unrounded per-rate amounts.
                    Iterator it = resocontoIva.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();

                        ItemResocontoIva item = (ItemResocontoIva) pair.getValue();
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById((int)pair.getKey());
                        {
                            Element DatiRiepilogo = document.createElement("DatiRiepilogo");
                            {
                                Element AliquotaIVA = document.createElement("AliquotaIVA");
                                AliquotaIVA.appendChild(document.createTextNode(String.format("%.2f", Precision.round(aliquotaIva.getAliquota(),2,BigDecimal.ROUND_HALF_UP)).replace(",",".")));
                                DatiRiepilogo.appendChild(AliquotaIVA);
                                if (aliquotaIva.getAliquota()==0.0d)
                                {
                                    Element Natura = document.createElement("Natura");
                                    Natura.appendChild(document.createTextNode(aliquotaIva.getNatura()));
                                    DatiRiepilogo.appendChild(Natura);
                                }
                            }
                            {
                                Element ImponibileImporto = document.createElement("ImponibileImporto");
                                // Taxable amount and tax are rounded to 2 places only for display,
                                // while totale adds the unrounded values. For example, 20.004 and
                                // 4.404 print as 20.00 and 4.40, but they add 24.408 to totale,
                                // which prints 24.41.
                                ImponibileImporto.appendChild(document.createTextNode(String.format("%.2f", Precision.round(item.getImponibile(),2,BigDecimal.ROUND_HALF_UP)).replace(",",".")));
                                DatiRiepilogo.appendChild(ImponibileImporto);
                            }
                            {
                                Element Imposta = document.createElement("Imposta");
                                Imposta.appendChild(document.createTextNode(String.format("%.2f", Precision.round(item.getIva(),2,BigDecimal.ROUND_HALF_UP)).replace(",",".")));
                                DatiRiepilogo.appendChild(Imposta);
                            }
                            {
                                Element EsigibilitaIVA = document.createElement("EsigibilitaIVA");
                                // Split payment writes S, and otherwise I. Split payment also adds
                                // the fixed RiferimentoNormativo text to every summary block.
                                EsigibilitaIVA.appendChild(document.createTextNode(fattura.isSplitPayment() ?  "S" : "I"));
                                DatiRiepilogo.appendChild(EsigibilitaIVA);
                            }
                            if(fattura.isSplitPayment())
                            {
                                Element RiferimentoNormativo = document.createElement("RiferimentoNormativo");
                                RiferimentoNormativo.appendChild(document.createTextNode("IVA VERSATA DAL COMMITTENTE AI SENSI DELL'ART 17/TER D.P.R. 633/72"));
                                DatiRiepilogo.appendChild(RiferimentoNormativo);
                            }
                            DatiBeniServizi.appendChild(DatiRiepilogo);
                        }

                        totale = totale +item.getImponibile()+item.getIva();
                        //---
                    }
                    // The document total is the sum over all rates of taxable amount plus tax,
                    // rounded half-up to 2 places and printed with a dot.
                    ImportoTotaleDocumento.appendChild(document.createTextNode(String.format("%.2f", Precision.round(totale,2,BigDecimal.ROUND_HALF_UP)).replace(",",".")));
                    DatiGeneraliDocumento.appendChild(ImportoTotaleDocumento);
                }
                DatiGenerali.appendChild(DatiGeneraliDocumento);

                // DatiTrasporto is written only for a non-null destination with a non-zero id. Its
                // Nazione reuses the buyer country, not a country read from the destination.
                if(fattura.getDestinazione() != null && fattura.getDestinazione().getId() != 0)
                {
                    Element DatiTrasporto = document.createElement("DatiTrasporto");
                    {
                        Element IndirizzoResa = document.createElement("IndirizzoResa");
                        {
                            Element Indirizzo = document.createElement("Indirizzo");
                            Indirizzo.appendChild(document.createTextNode(fattura.getDestinazione().getIndirizzo()));
                            IndirizzoResa.appendChild(Indirizzo);
                        }

                        {
                            Element CAP = document.createElement("CAP");
                            CAP.appendChild(document.createTextNode(fattura.getDestinazione().getCap()));
                            IndirizzoResa.appendChild(CAP);
                        }

                        {
                            Element Comune = document.createElement("Comune");
                            Comune.appendChild(document.createTextNode(fattura.getDestinazione().getCitta()));
                            IndirizzoResa.appendChild(Comune);
                        }

                        {
                            // The province is trimmed only for the emptiness test; the original
                            // string is written.
                            if (!fattura.getDestinazione().getProvincia().trim().isEmpty()) {
                                Element Provincia = document.createElement("Provincia");
                                Provincia.appendChild(document.createTextNode(fattura.getDestinazione().getProvincia()));
                                IndirizzoResa.appendChild(Provincia);
                            }
                        }

                        {
                            Element Nazione = document.createElement("Nazione");
                            Nazione.appendChild(document.createTextNode(customerCountry.getIso2()));
                            IndirizzoResa.appendChild(Nazione);
                        }
                        DatiTrasporto.appendChild(IndirizzoResa);
                    }
                    DatiGenerali.appendChild(DatiTrasporto);
                }

                // DatiOrdineAcquisto requires a non-empty order reference. The order date, CUP and
                // CIG are each added only when non-empty, in that order.
                if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine()))
                {
                    Element DatiOrdineAcquisto = document.createElement("DatiOrdineAcquisto");
                    {
                        Element IdDocumento = document.createElement("IdDocumento");
                        IdDocumento.appendChild(document.createTextNode(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine()));
                        DatiOrdineAcquisto.appendChild(IdDocumento);
                    }
                    if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine()))
                    {
                        Element Data = document.createElement("Data");
                        // The order date is formatted with the same helper as the invoice date.
                        Data.appendChild(document.createTextNode(DateController.internationalDateTime(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())));
                        DatiOrdineAcquisto.appendChild(Data);
                    }
                    if(!StringUtils.isEmpty(fattura.getFtPaData().getCup()))
                    {
                        Element CodiceCUP = document.createElement("CodiceCUP");
                        CodiceCUP.appendChild(document.createTextNode(fattura.getFtPaData().getCup()));
                        DatiOrdineAcquisto.appendChild(CodiceCUP);
                    }
                    if(!StringUtils.isEmpty(fattura.getFtPaData().getCig()))
                    {
                        Element CodiceCIG= document.createElement("CodiceCIG");
                        CodiceCIG.appendChild(document.createTextNode(fattura.getFtPaData().getCig()));
                        DatiOrdineAcquisto.appendChild(CodiceCIG);
                    }

                    DatiGenerali.appendChild(DatiOrdineAcquisto);
                }
            }

            // The body holds DatiGenerali, then DatiBeniServizi, then DatiPagamento when present.
            FatturaElettronicaBody.appendChild(DatiGenerali);

            FatturaElettronicaBody.appendChild(DatiBeniServizi);

            // Payment data needs a non-null getPagamentoFTPA(). It holds the condition code and
            // one DettaglioPagamento with method code, amount and optional IBAN.
            if(fattura.getPagamentoFTPA()!= null)
            {
                {
                    Element CondizioniPagamento = document.createElement("CondizioniPagamento");
                    CondizioniPagamento.appendChild(document.createTextNode(fattura.getPagamentoFTPA().getCondizionePagamento().codice()));
                    DatiPagamento.appendChild(CondizioniPagamento);
                }
                {
                    Element DettaglioPagamento = document.createElement("DettaglioPagamento");
                    {
                        Element ModalitaPagamento = document.createElement("ModalitaPagamento");
                        ModalitaPagamento.appendChild(document.createTextNode(fattura.getPagamentoFTPA().getCodicePagamento().codice()));
                        DettaglioPagamento.appendChild(ModalitaPagamento);
                    }
                    {
                        Element ImportoPagamento = document.createElement("ImportoPagamento");
                        // With split payment, the amount is the invoice's getTotalePagare();
                        // otherwise it is the document total computed above.
                        ImportoPagamento.appendChild(document.createTextNode(String.format("%.2f",Precision.round(fattura.isSplitPayment()? fattura.getTotalePagare() : totale,2,BigDecimal.ROUND_HALF_UP)).replace(",",".")));
                        DettaglioPagamento.appendChild(ImportoPagamento);
                    }
                    if(StringUtils.isNotEmpty(fattura.getPagamentoFTPA().getIban()))
                    {
                        Element IBAN = document.createElement("IBAN");
                        IBAN.appendChild(document.createTextNode(fattura.getPagamentoFTPA().getIban()));
                        DettaglioPagamento.appendChild(IBAN);
                    }
                    DatiPagamento.appendChild(DettaglioPagamento);
                }
            }
            // ---


            if(fattura.getPagamentoFTPA()!= null)
                FatturaElettronicaBody.appendChild(DatiPagamento);
            // The DatiPagamento element is built earlier, but the same null test decides whether
            // it is attached; otherwise it stays empty and detached.
            rootElement.appendChild(FatturaElettronicaBody);

            // ---
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // With saveFile, the XML is indented and written to a File whose path is getFatture()
            // followed directly by filename, with no separator added, and filename is returned.
            if(saveFile) {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(document);

                FileManagerController fileManager = FileManagerController.getInstance(mContext);


                StreamResult result = new StreamResult(new File(fileManager.getFatture() + filename));
                transformer.transform(source, result);
                return filename;
            }
            else {
                // Without saveFile, the unindented XML is returned as text, with the XML
                // declaration the transformer writes by default. filename is not used, though the
                // counter was still saved if a permanent name was built.
                transformer.setOutputProperty(OutputKeys.INDENT, "no");
                StringWriter writer = new StringWriter();
                transformer.transform(new DOMSource(document), new StreamResult(writer));

                return writer.getBuffer().toString();
            }
        } catch (Exception e) {
            // Any failure while building or writing is logged to both loggers, and the method
            // falls through to return null.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("XML WORKER EXCEPTION " + e.getMessage());
        }
        return null;
    }
}
