/*
 * Writes and deletes two key=value configuration files in the EPP2 folder under Android external
 * storage: MONETICA.INI, and a gift card file whose folder and name come from
 * ArgenteaGiftCardConfiguration. Callers set the configuration objects first and then call the
 * write methods; a write with no configuration set deletes the matching file instead. Each write
 * rebuilds its file from scratch, mixing values read from the configuration with fixed values, and
 * signals failure only by returning false after logging the exception.
 */
package it.obvedor.wycash.eletronicpayment.argentea;

import android.os.Environment;

import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileWriter;

public class ArgenteaController {


    /**
     * Both start null, which makes the matching write method delete its file rather than write it.
     */
    private ArgenteaGiftCardConfiguration argenteaGiftCardConfiguration = null;
    private ArgenteaMoneticaConfiguration argenteaMoneticaConfiguration = null;

    public void setArgenteaGiftCardConfiguration(ArgenteaGiftCardConfiguration argenteaGiftCardConfiguration) {
        this.argenteaGiftCardConfiguration = argenteaGiftCardConfiguration;
    }

    public void setArgenteaMoneticaConfiguration(ArgenteaMoneticaConfiguration argenteaMoneticaConfiguration) {
        this.argenteaMoneticaConfiguration = argenteaMoneticaConfiguration;
    }

    /**
     * Returns true whether or not the file existed, and the result of delete() is not checked;
     * false comes only when an exception is thrown and logged.
     */
    public boolean deleteMoneticaConfigurationFile() {
        try {
            // Same path that writeMoneticaConfigurationFile builds, spelled out with literals
            // rather than constants.
            File configurationFile = new File(Environment.getExternalStorageDirectory() + File.separator + "EPP2" + File.separator + "MONETICA.INI");
            if (configurationFile.exists()) {
                configurationFile.delete();
            }

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return false;
        }
        return true;
    }

    /**
     * Like the card variant, succeeds whether or not the file existed and reports false only when
     * an exception is thrown.
     */
    public boolean deleteGiftCardConfigurationFile() {
        try {
            // Built from the ArgenteaGiftCardConfiguration constants, so it matches the path
            // writeGiftCardConfigurationFile writes to.
            File configurationFile = new File(Environment.getExternalStorageDirectory() + File.separator + ArgenteaGiftCardConfiguration.CONFIGURATION_DIR + File.separator + ArgenteaGiftCardConfiguration.CONFIGURATION_FILE);
            if (configurationFile.exists()) {
                configurationFile.delete();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return false;
        }
        return true;
    }

    /**
     * Writes key=value lines in a fixed order, each ended with the platform line separator;
     * configuration values go in through %s, so a null getter result is written as the text null.
     */
    public boolean writeMoneticaConfigurationFile() {

        FileWriter fileWriter = null;
        try {
            // Returning inside try still runs finally, where fileWriter is still null, so nothing
            // is closed.
            if (argenteaMoneticaConfiguration == null) {
                return deleteMoneticaConfigurationFile();
            }
            File configurationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "EPP2");
            if (!configurationDir.exists()) {
                // mkdir creates only the last folder level and its result is ignored; if the
                // folder is still missing, createNewFile below throws and the method returns
                // false.
                configurationDir.mkdir();
            }
            // The leading separator in the child name still resolves inside configurationDir.
            File configurationFile = new File(configurationDir, File.separator + "MONETICA.INI");
            // Deleting first and recreating an empty file means the content ends up holding only
            // the lines written here.
            if (configurationFile.exists()) {
                configurationFile.delete();
            }
            configurationFile.createNewFile();
            // Append mode has no effect on the result, because the file was just created empty.
            fileWriter = new FileWriter(configurationFile, true);

            // POS address and port come from the configuration; the IPGCS and PortGCS entries are
            // written as keys with no value.
            fileWriter.write(String.format("IP_POS=%s%s", argenteaMoneticaConfiguration.getIpPos(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA_POS=%s%s", argenteaMoneticaConfiguration.getPortaPos(), System.lineSeparator()));
            fileWriter.write(String.format("IPGCS=%s", System.lineSeparator()));
            fileWriter.write(String.format("PortGCS=%s", System.lineSeparator()));
            // The first host takes the router address and port, IP1_BU and IP2 reuse the POS
            // address, PORTA2 reuses the POS port, and PORTA1_BU is a fixed value.
            fileWriter.write(String.format("IP1=%s%s", argenteaMoneticaConfiguration.getIpRouter(), System.lineSeparator()));
            fileWriter.write(String.format("IP1_BU=%s%s", argenteaMoneticaConfiguration.getIpPos(), System.lineSeparator()));
            fileWriter.write(String.format("IP2=%s%s", argenteaMoneticaConfiguration.getIpPos(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA1=%s%s", argenteaMoneticaConfiguration.getPortaRouter(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA1_BU=%s%s", "0001", System.lineSeparator()));
            fileWriter.write(String.format("PORTA2=%s%s", argenteaMoneticaConfiguration.getPortaPos(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA_BPE=%s%s", "2571", System.lineSeparator()));
            fileWriter.write(String.format("SERVER1=%s%s", "S1", System.lineSeparator()));
            fileWriter.write(String.format("SERVER2=%s%s", "S2", System.lineSeparator()));
            fileWriter.write(String.format("SERIAL_PORT=%s%s", "COM1", System.lineSeparator()));
            fileWriter.write(String.format("RUPP=%s%s", "0000000000000000", System.lineSeparator()));
            fileWriter.write(String.format("MERCHANT_SERVER=%s%s", "ARG-MERCHANT1296", System.lineSeparator()));
            // Client key and client details are written verbatim from the configuration, like
            // every other configured value.
            fileWriter.write(String.format("CHIAVE=%s%s", argenteaMoneticaConfiguration.getChiaveCliente(), System.lineSeparator()));
            fileWriter.write(String.format("DATI_CLIENTE=%s%s", argenteaMoneticaConfiguration.getDatiClienteDenominazione(), System.lineSeparator()));
            // Debug is switched on with a fixed value, as are the merchant server names written
            // around it.
            fileWriter.write(String.format("DEBUG=%s%s", "y", System.lineSeparator()));
            // The top-up address is written twice, as main and backup entry, while the backup port
            // is fixed.
            fileWriter.write(String.format("IP_RICARICHE=%s%s", argenteaMoneticaConfiguration.getIpRicariche(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA_RICARICHE=%s%s", argenteaMoneticaConfiguration.getPortaRicariche(), System.lineSeparator()));
            fileWriter.write(String.format("IP_RICARICHE_BU=%s%s", argenteaMoneticaConfiguration.getIpRicariche(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA_RICARICHE_BU=%s%s", "0001", System.lineSeparator()));
            fileWriter.write(String.format("CHIAVE_RICARICHE=%s%s", argenteaMoneticaConfiguration.getChiaveClienteRicariche(), System.lineSeparator()));
            fileWriter.write(String.format("MERCHANT_SERVER_RIC=%s%s", "ARG-!-NTSV.GC", System.lineSeparator()));
            // A fixed list of choices written as plain text; the POS key below takes the model
            // chosen in the configuration.
            fileWriter.write("SCELTE POSSIBILI=INGENICO3070, GEMALTO, DANETWORKS, INGENICOTELIUM, VERIFONE, PINPAD_INTUBATA, VERIFONE_VX, CASTLES_V3_TOUCH" + System.lineSeparator());
            fileWriter.write(String.format("POS=%s%s", argenteaMoneticaConfiguration.getModelloPos(), System.lineSeparator()));
            fileWriter.write("GRASSETTO=" + System.lineSeparator());
            fileWriter.write("NORMALE=" + System.lineSeparator());
            // From here on the entries are fixed text, except those read from the configuration
            // and the one built through HttpRequestMaker.host.
            fileWriter.write(String.format("TMO_IMP=%s%s", "30", System.lineSeparator()));
            fileWriter.write(String.format("TMO_PGB=%s%s", "180", System.lineSeparator()));
            fileWriter.write(String.format("TMO_STN=%s%s", "60", System.lineSeparator()));
            fileWriter.write(String.format("TMO_TOT=%s%s", "120", System.lineSeparator()));
            fileWriter.write(String.format("TMO_CHI=%s%s", "120", System.lineSeparator()));
            fileWriter.write(String.format("TMO_BPE=%s%s", "120", System.lineSeparator()));
            fileWriter.write(String.format("INVIO_NACK_KO=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("ABIL_CHIUS_SCON=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("TMO_ATT_CHIUS_SCON=%s%s", "05", System.lineSeparator()));
            fileWriter.write(String.format("STAMPANTE_BACKUP=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("ABIL_SCON_DETT=%s%s", "1", System.lineSeparator()));
            fileWriter.write(String.format("SCELTE_ENC=%s%s", "TDES,DES", System.lineSeparator()));
            fileWriter.write(String.format("ENCRYPTION_ALGO=%s%s", "DES", System.lineSeparator()));
            fileWriter.write(String.format("SSA_NOTIFICATIONS=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("CHIUSURA_LEGACY=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("SET_SERIALNUMBER=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("POSSIBILI=%s%s", "17,25", System.lineSeparator()));

            // The protocol value comes from the configuration; the POSSIBILI line just before it
            // is fixed text.
            fileWriter.write(String.format("PROTOCOLLO_ECR=%s%s", argenteaMoneticaConfiguration.getProtocolloEcr(), System.lineSeparator()));

            fileWriter.write(String.format("VERIFONE_PRINT_SCONTRINO=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("VERIFONE_CONFIRM_AMOUNT=%s%s", "0", System.lineSeparator()));

            fileWriter.write(String.format("ENABLE_ESITO_OX=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("ABIL_SCON_DETT_FINANZIARIO_INTUBATA=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("ABIL_SCON_DETT_SERVIZIO_INTUBATA=%s%s", "0", System.lineSeparator()));
            // Log retention and payment timeout are fixed numbers written as text.
            fileWriter.write(String.format("DELETE_LOG_OLDER_THAN_DAYS=%s%s", "365", System.lineSeparator()));
            fileWriter.write(String.format("TMO_PAGAMENTO_DTP=%s%s", "120", System.lineSeparator()));

            fileWriter.write(String.format("RUPP_ECOMM=%s%s", argenteaMoneticaConfiguration.getRUPP_ECOM(), System.lineSeparator()));

            // IP_SERV_BOLLETE address and port come from the configuration, not from fixed text.
            fileWriter.write(String.format("IP_SERV_BOLLETE=%s%s", argenteaMoneticaConfiguration.getIpBollette(), System.lineSeparator()));
            fileWriter.write(String.format("PORTA_SERV_BOLLETE=%s%s", argenteaMoneticaConfiguration.getPortaBollette(), System.lineSeparator()));

            fileWriter.write(String.format("ENABLED_TRANSID_VARIATION=%s%s", "0", System.lineSeparator()));
            // Keys such as SCELTE POSSIBILI and POSSIBILI appear more than once; each write is
            // just another line, so the file keeps every occurrence in order.
            fileWriter.write(String.format("SCELTE POSSIBILI=%s%s", "RS232,ETHERNET", System.lineSeparator()));
            fileWriter.write(String.format("TIPO_SCAMBIO_IMPORTO=%s%s", "ETHERNET", System.lineSeparator()));

            fileWriter.write(String.format("ENABLE_SIGNATURE_FLAG=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("TOTALI_CHIUSURA_SCONTRINO_INSIEME=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("ENABLE_RETRY_ESITO=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("TMO_RETRY_ESITO=%s%s", "30", System.lineSeparator()));
            fileWriter.write(String.format("ENABLE_SSL_CONNECTION_GT_INTUBATA=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("ENABLE_EVENT_LOG=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("STAMPA_TICKET_ECR_PROT_17=%s%s", "1", System.lineSeparator()));
            fileWriter.write(String.format("POSSIBILI=%s%s", "EURONET,TS", System.lineSeparator()));

            fileWriter.write(String.format("PROVIDER_PROD_ATTIVAZIONE=%s%s", "EURONET", System.lineSeparator()));
            fileWriter.write(String.format("IP_SERVER_NEW_PROTOCOL_EN=%s%s", it.brasabex.library.network.HttpRequestMaker.host("10.168.2.34"), System.lineSeparator()));
            fileWriter.write(String.format("PORTA_SERVER_NEW_PROTOCOL_EN=%s%s", "0001", System.lineSeparator()));

            // The pattern list is written as one value, pipes and commas included.
            fileWriter.write(String.format("AUTH_CODE_PATTERNS=%s%s", "|AUT. N.:|,|AUT. N. |", System.lineSeparator()));

            fileWriter.write(String.format("TMO_ACK=%s%s", "3", System.lineSeparator()));
            fileWriter.write(String.format("BPE_PROTOCOL_V2=%s%s", "0", System.lineSeparator()));
            // Local service address and port are fixed loopback values.
            fileWriter.write(String.format("IP_LOCAL_SERVICE=%s%s", "127.0.0.1", System.lineSeparator()));
            fileWriter.write(String.format("PORT_LOCAL_SERVICE=%s%s", "40003", System.lineSeparator()));
            fileWriter.write(String.format("POS_SHOW_QRCODE=%s%s", "1", System.lineSeparator()));

            fileWriter.write(String.format("TSP_EAN_CODE_MAPPING=%s%s", "0", System.lineSeparator()));

            // Closing marker line, written exactly as given, spelling included.
            fileWriter.write(String.format("[****************ENF OF FILE *********************]%s", System.lineSeparator()));

            // Closing here and again in finally does no harm, because closing an already closed
            // Writer has no effect; the finally close covers the paths where a write throws.
            fileWriter.flush();
            fileWriter.close();


        } catch (Exception ex) {
            // A failure partway through leaves a partly written file on disk, since the old file
            // was already deleted and recreated.
            DebugLogger.getInstance().writeException(ex);
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Builds the gift card file in bracketed sections separated by blank lines; as with the card
     * file, a null configuration deletes the file, and any exception yields false after logging.
     */
    public boolean writeGiftCardConfigurationFile() {

        FileWriter fileWriter = null;
        try {
            if (argenteaGiftCardConfiguration == null) {
                return deleteGiftCardConfigurationFile();
            }
            File configurationDir = new File(Environment.getExternalStorageDirectory() + File.separator + ArgenteaGiftCardConfiguration.CONFIGURATION_DIR);
            if (!configurationDir.exists()) {
                configurationDir.mkdir();
            }
            // Same EPP2 directory as the card file but its own file name, so the two files never
            // overwrite each other.
            File configurationFile = new File(configurationDir, File.separator + ArgenteaGiftCardConfiguration.CONFIGURATION_FILE);
            if (configurationFile.exists()) {
                configurationFile.delete();
            }
            configurationFile.createNewFile();
            fileWriter = new FileWriter(configurationFile, true);
            // Section headers are plain bracketed lines; the blank lines between sections come
            // from the bare line separator writes.
            fileWriter.write(String.format("[PC-PED CONNECTION]%s", System.lineSeparator()));
            fileWriter.write(String.format("SERIAL_PORT=%s%s", "COM1", System.lineSeparator()));
            fileWriter.write(String.format("[TIMEOUT VALUES]%s", System.lineSeparator()));
            fileWriter.write(String.format("TMO_CR=%s%s", "20", System.lineSeparator()));
            fileWriter.write(String.format("TMO_SER=%s%s", "40", System.lineSeparator()));
            fileWriter.write(String.format("TMO_DISPLAY=%s%s", "30", System.lineSeparator()));

            fileWriter.write(System.lineSeparator());

            fileWriter.write(String.format("[SERVER COMMUNICATION VALUES]%s", System.lineSeparator()));
            fileWriter.write(String.format("MERCHANTSERVERGCS=%s%s", "ARG-MERCHANTQUI", System.lineSeparator()));
            // Key, address, port, terminal id and service choices come from the configuration; the
            // backup address and port repeat the main ones.
            fileWriter.write(String.format("Key=%s%s", argenteaGiftCardConfiguration.getChiaveCliente(), System.lineSeparator()));
            fileWriter.write(String.format("RUPPGCS=%s%s", "0000000000000000", System.lineSeparator()));
            fileWriter.write(String.format("IPGCS=%s%s", argenteaGiftCardConfiguration.getIp(), System.lineSeparator()));
            fileWriter.write(String.format("PortGCS=%s%s", argenteaGiftCardConfiguration.getPorta(), System.lineSeparator()));
            fileWriter.write(String.format("IPGCS_BU=%s%s", argenteaGiftCardConfiguration.getIp(), System.lineSeparator()));
            fileWriter.write(String.format("PortGCS_BU=%s%s", argenteaGiftCardConfiguration.getPorta(), System.lineSeparator()));
            fileWriter.write(String.format("ENABLE_TLS_CONNECTION=%s%s", "0", System.lineSeparator()));
            fileWriter.write(String.format("SCELTE_ENC=%s%s", "TDES,DES", System.lineSeparator()));
            // This file sets ENCRYPTION_ALGO to TDES, while the card file writes DES for the same
            // key.
            fileWriter.write(String.format("ENCRYPTION_ALGO=%s%s", "TDES", System.lineSeparator()));

            fileWriter.write(System.lineSeparator());

            fileWriter.write(String.format("[GIFT CARD]%s", System.lineSeparator()));
            fileWriter.write(String.format("TERMID=%s%s", argenteaGiftCardConfiguration.getTerminalId(), System.lineSeparator()));
            // The choices are one string joined from two literals, so the last choice is written
            // with a leading space.
            fileWriter.write(String.format("SCELTE POSSIBILI=%s%s", "EURONET,SSB,EPIPOLIISO,STORE2GIFT,ARGENTEA_GIFT" + "," + " EPIPOLI", System.lineSeparator()));
            fileWriter.write(String.format("GIFTCARDSERVICE=%s%s", argenteaGiftCardConfiguration.getModelloGiftCard(), System.lineSeparator()));

            fileWriter.write(System.lineSeparator());

            fileWriter.write(String.format("[BUONO PASTO]%s", System.lineSeparator()));
            // Each SCELTE POSSIBILI line is fixed text; the line after it takes the chosen value
            // from the configuration.
            fileWriter.write(String.format("SCELTE POSSIBILI=%s%s", "SI,NO", System.lineSeparator()));
            fileWriter.write(String.format("ARGENTEA_BUONO=%s%s", argenteaGiftCardConfiguration.getYesNoBuoniPasto(), System.lineSeparator()));
            fileWriter.write(String.format("SCELTE POSSIBILI=%s%s", "VERIFONE,BUONO_CHIARO", System.lineSeparator()));
            fileWriter.write(String.format("BUONO_SERVICE=%s%s", argenteaGiftCardConfiguration.getModelloBuonoPasto(), System.lineSeparator()));


            fileWriter.write(System.lineSeparator());

            fileWriter.write(String.format("[OTHERS]%s", System.lineSeparator()));
            // The OTHERS section holds only fixed values, with debug switched on.
            fileWriter.write(String.format("DEBUG=%s%s", "y", System.lineSeparator()));
            fileWriter.write(String.format("SKIP_RUPP_CHECK=%s%s", "1", System.lineSeparator()));
            fileWriter.write(String.format("EAN_GIFT_WHITELIST=%s%s", "0", System.lineSeparator()));

            fileWriter.write(String.format("[****************ENF OF FILE *********************]%s", System.lineSeparator()));


            fileWriter.flush();
            fileWriter.close();

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }
}
