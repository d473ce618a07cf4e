<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a FatturaPA invoice (FatturaElettronica 1.2) into a plain HTML page for InvoiceViewerDialog. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8" indent="yes" />

    <xsl:template match="/">
        <html>
            <head>
                <meta charset="UTF-8" />
                <title>Fattura elettronica</title>
                <style>
                    body { font-family: sans-serif; font-size: 12px; }
                    table { border-collapse: collapse; width: 100%; margin-bottom: 12px; }
                    th, td { border: 1px solid #999999; padding: 3px; text-align: left; }
                    th { background: #DDDDDD; }
                    .num { text-align: right; }
                </style>
            </head>
            <body>
                <xsl:apply-templates select="/*/FatturaElettronicaHeader" />
                <xsl:apply-templates select="/*/FatturaElettronicaBody" />
            </body>
        </html>
    </xsl:template>

    <xsl:template match="FatturaElettronicaHeader">
        <table>
            <tr><th>Cedente / prestatore</th><th>Cessionario / committente</th></tr>
            <tr>
                <td><xsl:apply-templates select="CedentePrestatore" /></td>
                <td><xsl:apply-templates select="CessionarioCommittente" /></td>
            </tr>
        </table>
        <p>Codice destinatario: <xsl:value-of select="DatiTrasmissione/CodiceDestinatario" />
            <xsl:if test="DatiTrasmissione/PECDestinatario"> - PEC: <xsl:value-of select="DatiTrasmissione/PECDestinatario" /></xsl:if></p>
    </xsl:template>

    <xsl:template match="CedentePrestatore | CessionarioCommittente">
        <b>
            <xsl:value-of select="DatiAnagrafici/Anagrafica/Denominazione" />
            <xsl:value-of select="DatiAnagrafici/Anagrafica/Nome" />
            <xsl:text> </xsl:text>
            <xsl:value-of select="DatiAnagrafici/Anagrafica/Cognome" />
        </b><br />
        <xsl:if test="DatiAnagrafici/IdFiscaleIVA">P. IVA: <xsl:value-of select="DatiAnagrafici/IdFiscaleIVA/IdPaese" /><xsl:value-of select="DatiAnagrafici/IdFiscaleIVA/IdCodice" /><br /></xsl:if>
        <xsl:if test="DatiAnagrafici/CodiceFiscale">C.F.: <xsl:value-of select="DatiAnagrafici/CodiceFiscale" /><br /></xsl:if>
        <xsl:value-of select="Sede/Indirizzo" /><xsl:text> </xsl:text><xsl:value-of select="Sede/NumeroCivico" /><br />
        <xsl:value-of select="Sede/CAP" /><xsl:text> </xsl:text><xsl:value-of select="Sede/Comune" />
        <xsl:if test="Sede/Provincia"> (<xsl:value-of select="Sede/Provincia" />)</xsl:if>
        <xsl:text> </xsl:text><xsl:value-of select="Sede/Nazione" />
    </xsl:template>

    <xsl:template match="FatturaElettronicaBody">
        <xsl:for-each select="DatiGenerali/DatiGeneraliDocumento">
            <h3>Documento <xsl:value-of select="TipoDocumento" /> n. <xsl:value-of select="Numero" /> del <xsl:value-of select="Data" /></h3>
            <p>Totale documento: <xsl:value-of select="ImportoTotaleDocumento" /><xsl:text> </xsl:text><xsl:value-of select="Divisa" /></p>
        </xsl:for-each>
        <table>
            <tr><th>N.</th><th>Descrizione</th><th class="num">Quantità</th><th class="num">Prezzo unitario</th><th class="num">IVA %</th><th class="num">Prezzo totale</th></tr>
            <xsl:for-each select="DatiBeniServizi/DettaglioLinee">
                <tr>
                    <td><xsl:value-of select="NumeroLinea" /></td>
                    <td><xsl:value-of select="Descrizione" /></td>
                    <td class="num"><xsl:value-of select="Quantita" /></td>
                    <td class="num"><xsl:value-of select="PrezzoUnitario" /></td>
                    <td class="num"><xsl:value-of select="AliquotaIVA" /><xsl:if test="Natura"> <xsl:value-of select="Natura" /></xsl:if></td>
                    <td class="num"><xsl:value-of select="PrezzoTotale" /></td>
                </tr>
            </xsl:for-each>
        </table>
        <table>
            <tr><th class="num">IVA %</th><th>Natura</th><th class="num">Imponibile</th><th class="num">Imposta</th><th>Esigibilità</th></tr>
            <xsl:for-each select="DatiBeniServizi/DatiRiepilogo">
                <tr>
                    <td class="num"><xsl:value-of select="AliquotaIVA" /></td>
                    <td><xsl:value-of select="Natura" /></td>
                    <td class="num"><xsl:value-of select="ImponibileImporto" /></td>
                    <td class="num"><xsl:value-of select="Imposta" /></td>
                    <td><xsl:value-of select="EsigibilitaIVA" /></td>
                </tr>
            </xsl:for-each>
        </table>
        <xsl:for-each select="DatiPagamento">
            <p>Pagamento (<xsl:value-of select="CondizioniPagamento" />):
                <xsl:for-each select="DettaglioPagamento">
                    <xsl:value-of select="ModalitaPagamento" /><xsl:text> </xsl:text><xsl:value-of select="ImportoPagamento" />
                    <xsl:if test="IBAN"> - IBAN <xsl:value-of select="IBAN" /></xsl:if><br />
                </xsl:for-each>
            </p>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
