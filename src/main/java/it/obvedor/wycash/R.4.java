package it.obvedor.wycash;

// Auto-generated resource identifier class.
public final class R {

    public static final class layout {

        private layout() {}

        public static final int content_tavolo_main_vertical = 2131558557;

        public static final int content_varianti = 2131558558;

        public static final int custom_popup_window = 2131558560;

        public static final int custom_popup_window_progress = 2131558561;

        public static final int device_adapter_view = 2131558578;

        public static final int dialog_accept_licence = 2131558579;

        public static final int dialog_accept_licence_500 = 2131558580;

        public static final int dialog_activation_mode = 2131558581;

        public static final int dialog_aggiungi_qty = 2131558582;

        public static final int dialog_associa_plu = 2131558583;

        public static final int dialog_backup_recovery = 2131558584;

        public static final int dialog_basic_list = 2131558585;

        public static final int dialog_blueetooth_device = 2131558586;

        public static final int dialog_calculator = 2131558587;

        public static final int dialog_cambia_pass_cashmatic = 2131558588;

        public static final int dialog_cash_register_functions = 2131558589;

        public static final int dialog_cassetto_functions = 2131558590;

        public static final int dialog_categorie_list = 2131558591;

        public static final int dialog_causali = 2131558592;

        public static final int dialog_change_categories = 2131558593;

        public static final int dialog_change_color_category = 2131558594;

        public static final int dialog_change_colour = 2131558595;

        public static final int dialog_change_fascia_asporto = 2131558596;

        public static final int dialog_change_tallon = 2131558597;

        public static final int dialog_changelogs = 2131558598;

        public static final int dialog_check_a_peso = 2131558599;

        public static final int dialog_choose_colour = 2131558600;

        public static final int dialog_choose_fidelity_premio = 2131558601;

        public static final int dialog_choose_image_product = 2131558602;

        public static final int dialog_chose_backup_op = 2131558603;

        public static final int dialog_collegamenti_stampanti_prod = 2131558604;

        public static final int dialog_commenti = 2131558605;

        public static final int dialog_commento_personalizzato = 2131558606;

        public static final int dialog_configurazione_prod_preferiti = 2131558607;

        public static final int dialog_configurazione_sala = 2131558608;

        public static final int dialog_confirm = 2131558609;

        public static final int dialog_contatori = 2131558610;

        public static final int dialog_contatori_edit = 2131558611;

        public static final int dialog_conto = 2131558612;

        public static final int dialog_conto_romana = 2131558613;

        public static final int dialog_coperti_tavolo = 2131558614;

        public static final int dialog_copia_stampante = 2131558615;

        public static final int dialog_copia_tasti_funzioni = 2131558616;

        public static final int dialog_crea_acconto = 2131558617;

        public static final int dialog_crea_asporto = 2131558618;

        public static final int dialog_crea_categoria = 2131558619;

        public static final int dialog_crea_commenti = 2131558620;

        public static final int dialog_crea_fascia_asporto = 2131558621;

        public static final int dialog_crea_fascia_intervalli_asporto = 2131558622;

        public static final int dialog_crea_fattura = 2131558623;

        public static final int dialog_crea_iva = 2131558624;

        public static final int dialog_crea_listini = 2131558625;

        public static final int dialog_crea_modifica_tabacchi = 2131558626;

        public static final int dialog_crea_molti_tavoli = 2131558627;

        public static final int dialog_crea_payment_ftpa = 2131558628;

        public static final int dialog_crea_pianificazione_listini = 2131558629;

        public static final int dialog_crea_promo = 2131558630;

        public static final int dialog_crea_pulsanti_sconto = 2131558631;

        public static final int dialog_crea_sale = 2131558632;

        public static final int dialog_crea_stampanti = 2131558633;

        public static final int dialog_crea_tavoli = 2131558634;

        public static final int dialog_crea_testa_tabacchi = 2131558635;

        public static final int dialog_crea_variante = 2131558636;

        public static final int dialog_creamodifica_movimento_tabacchi = 2131558637;

        public static final int dialog_creamodifica_scorte = 2131558638;

        public static final int dialog_custom = 2131558639;

        public static final int dialog_custom_message = 2131558640;

        public static final int dialog_custom_only_progress = 2131558641;

        public static final int dialog_custom_progress = 2131558642;

        public static final int dialog_customer = 2131558643;

        public static final int dialog_date_range_picker = 2131558644;

        public static final int dialog_default_configurazione = 2131558645;

        public static final int dialog_destinazione = 2131558646;

        public static final int dialog_dettaglio_fattura = 2131558647;

        public static final int dialog_dettaglio_fattura_riepilogativa = 2131558648;

        public static final int dialog_dettaglio_movimento = 2131558649;

        public static final int dialog_dettaglio_ordine_wydelivery = 2131558650;

        public static final int dialog_dividi_tavolo = 2131558651;

        public static final int dialog_drawer_inventory = 2131558652;

        public static final int dialog_drawer_operation = 2131558653;

        public static final int dialog_duplica_listino = 2131558654;

        public static final int dialog_edit_custom = 2131558655;

        public static final int dialog_edit_forma_pagamento = 2131558656;

        public static final int dialog_edit_venbanrow = 2131558657;

        public static final int dialog_elenco_prenotazioni = 2131558658;

        public static final int dialog_elenco_prenotazioni_tavolo = 2131558659;

        public static final int dialog_erease_ordini_wydelivery = 2131558660;

        public static final int dialog_err_fatture = 2131558661;

        public static final int dialog_error_service = 2131558662;

        public static final int dialog_esporta_movimenti_cassa = 2131558663;

        public static final int dialog_evadi_ordine_tabacchi = 2131558664;

        public static final int dialog_explorer_list = 2131558665;

        public static final int dialog_export_file = 2131558666;

        public static final int dialog_fidelity_card = 2131558667;

        public static final int dialog_filter_movimenti_cassa = 2131558668;

        public static final int dialog_filter_rapporto_f = 2131558669;

        public static final int dialog_filtro_fatt_rie = 2131558670;

        public static final int dialog_functions_card = 2131558671;

        public static final int dialog_generate_format_card = 2131558672;

        public static final int dialog_generazione_fidelity = 2131558673;

        public static final int dialog_generic_search_clienti = 2131558674;

        public static final int dialog_gestione_punti_fidelity = 2131558675;

        public static final int dialog_gestione_sale_legenda = 2131558676;

        public static final int dialog_gyb_customer_data_selection = 2131558677;

        public static final int dialog_importa_tariffario = 2131558678;

        public static final int dialog_importo_gift_card = 2131558679;

        public static final int dialog_info_fidelity_tavolo = 2131558680;

        public static final int dialog_info_tasti_funzioni = 2131558681;

        public static final int dialog_info_tavolo = 2131558682;

        public static final int dialog_invoice_viewer = 2131558683;

        public static final int dialog_legenda_livelli_glory = 2131558684;

        public static final int dialog_licence = 2131558685;

        public static final int dialog_list_paymentftpa = 2131558686;

        public static final int dialog_listini = 2131558687;

        public static final int dialog_manutenzione_listini = 2131558688;

        public static final int dialog_menu_composizione_guidata = 2131558689;

        public static final int dialog_menu_extra = 2131558690;

        public static final int dialog_menu_frazione = 2131558691;

        public static final int dialog_mod_movimenti_cassa = 2131558692;

        public static final int dialog_modifica_fattura = 2131558693;

        public static final int dialog_mov_gestionali = 2131558694;

        public static final int dialog_movimenti_acconto = 2131558695;

        public static final int dialog_movimenti_cassa = 2131558696;

        public static final int dialog_movimenti_fidelity = 2131558697;

        public static final int dialog_movimenti_gift = 2131558698;

        public static final int dialog_movimenti_row_fidelity = 2131558699;

        public static final int dialog_new_edit_raggruppammento_tallon = 2131558700;

        public static final int dialog_new_fidelity_card = 2131558701;

        public static final int dialog_new_gift_card = 2131558702;

        public static final int dialog_new_or_edit_profilo_fidelity = 2131558703;

        public static final int dialog_new_prenotazione = 2131558704;

        public static final int dialog_note_scontrino = 2131558705;

        public static final int dialog_operation = 2131558706;

        public static final int dialog_operation_flag_prod = 2131558707;

        public static final int dialog_operation_scorte = 2131558708;

        public static final int dialog_operazioni_cassa = 2131558709;

        public static final int dialog_ordine_acconto = 2131558710;

        public static final int dialog_ordine_u88analisi = 2131558711;

        public static final int dialog_ordini_wydelivery = 2131558712;

        public static final int dialog_ordini_wydelivery_filter = 2131558713;

        public static final int dialog_pagamenti = 2131558714;

        public static final int dialog_pagamenti_gift_card = 2131558715;

        public static final int dialog_parametri_sala = 2131558716;

        public static final int dialog_pdf_viewer = 2131558717;

        public static final int dialog_pos_choose = 2131558718;

        public static final int dialog_pos_configuration = 2131558719;

        public static final int dialog_preconto = 2131558720;

        public static final int dialog_prod_peso_importo = 2131558721;

        public static final int dialog_professioni = 2131558722;

        public static final int dialog_progress = 2131558723;

        public static final int dialog_progress_cassetto = 2131558724;

        public static final int dialog_progress_cassetto_change = 2131558725;

        public static final int dialog_pulsanti_prodotti_ordinamento = 2131558726;

        public static final int dialog_qrcode_ae = 2131558727;

        public static final int dialog_raggruppa_vendita_voce_generica = 2131558728;

        public static final int dialog_raggruppamento_wydelivery = 2131558729;

        public static final int dialog_reso = 2131558730;

        public static final int dialog_reso_manuale = 2131558731;

        public static final int dialog_richiama_conto = 2131558732;

        public static final int dialog_riferimento_amministrativo = 2131558733;

        public static final int dialog_ristampa_movimento = 2131558734;

        public static final int dialog_satispay_list = 2131558735;

        public static final int dialog_scheduled_task = 2131558736;

        public static final int dialog_search = 2131558737;

        public static final int dialog_search_acconto = 2131558738;

        public static final int dialog_search_anacli = 2131558739;

        public static final int dialog_search_anaprod = 2131558740;

        public static final int dialog_search_customers = 2131558741;

        public static final int dialog_search_fatture = 2131558742;

        public static final int dialog_search_fidelities = 2131558743;

        public static final int dialog_search_messaggi_cameriere = 2131558744;

        public static final int dialog_search_movimenti_cassa = 2131558745;

        public static final int dialog_search_scorte = 2131558746;

        public static final int dialog_seleziona_multi_lista = 2131558747;

        public static final int dialog_sezione_menu = 2131558748;

        public static final int dialog_show_gift_card = 2131558749;

        public static final int dialog_show_operation_card = 2131558750;

        public static final int dialog_sposta_turno = 2131558751;

        public static final int dialog_stampa_chiusura_fiscale = 2131558752;

        public static final int dialog_stp_cproduzione = 2131558753;

        public static final int dialog_svuota_tabelle = 2131558754;

        public static final int dialog_tabacchi_recovery = 2131558755;

        public static final int dialog_text_size_choice = 2131558756;

        public static final int dialog_trasferisci_importo_gift_card = 2131558757;

        public static final int dialog_turni = 2131558758;

        public static final int dialog_update_fidelity_punti = 2131558759;

        public static final int dialog_updates_confirm = 2131558760;

        public static final int dialog_variante_personalizzata = 2131558761;

        public static final int dialog_varianti = 2131558762;

        public static final int dialog_visualizza_acconti = 2131558763;

        public static final int digit_banco = 2131558764;

        public static final int digit_banco_500 = 2131558765;

        public static final int fatture_layout = 2131558766;

        public static final int fc_tab_anagrafica = 2131558767;

        public static final int fc_tab_punti = 2131558768;

        public static final int fg_drawer_inventory = 2131558769;

        public static final int fidelity_card = 2131558770;

        public static final int fp_generali_fragment = 2131558771;

        public static final int fp_punti_fragment = 2131558772;

        public static final int function_payment = 2131558773;

        public static final int gestione_sale_layout = 2131558774;

        public static final int gestione_sale_main = 2131558775;

        public static final int gift_card = 2131558776;

        public static final int gyb_customer_data_selection_row = 2131558777;

        public static final int item_acconto = 2131558781;

        public static final int item_add_anagrafica_oggetti = 2131558782;

        public static final int item_adv_layout = 2131558783;

        public static final int item_associa_plu = 2131558784;

        public static final int item_axon_iva = 2131558785;

        public static final int item_axon_pagamento = 2131558786;

        public static final int item_axon_reparto = 2131558787;

        public static final int item_button_category = 2131558788;

        public static final int item_cam_rapporto_finanziario = 2131558789;

        public static final int item_cat_rapporto_finanziario = 2131558790;

        public static final int item_cf_forme_pagamento = 2131558791;

        public static final int item_cf_pos = 2131558792;

        public static final int item_changelog = 2131558793;

        public static final int item_check_product_peso = 2131558794;

        public static final int item_conf_colori = 2131558795;

        public static final int item_contatori = 2131558796;

        public static final int item_denomination = 2131558797;

        public static final int item_destinazioni = 2131558798;

        public static final int item_dialog_commenti = 2131558799;

        public static final int item_dialog_conto_romana = 2131558800;

        public static final int item_dialog_customer_search = 2131558801;

        public static final int item_dialog_fattura_iva_listview = 2131558802;

        public static final int item_dialog_fidelity_movements = 2131558803;

        public static final int item_dialog_fidelity_movements_row = 2131558804;

        public static final int item_dialog_fidelity_search = 2131558805;

        public static final int item_dialog_gift_prep_movements = 2131558806;

        public static final int item_dialog_gift_search = 2131558807;

        public static final int item_dialog_menu_extra = 2131558808;

        public static final int item_dialog_mov_acconto = 2131558809;

        public static final int item_dialog_search = 2131558810;

        public static final int item_dialog_varianti = 2131558811;

        public static final int item_elenco_prenotazioni = 2131558812;

        public static final int item_elenco_prenotazioni_tavolo = 2131558813;

        public static final int item_errore_fattura_descrizione = 2131558814;

        public static final int item_estore = 2131558815;

        public static final int item_fasce_asporto = 2131558816;

        public static final int item_fattura_dialog_listview = 2131558817;

        public static final int item_fattura_riep_dialog_iva_listview = 2131558818;

        public static final int item_fattura_riep_dialog_listview = 2131558819;

        public static final int item_fidelity = 2131558820;

        public static final int item_fidelity_premi_delete = 2131558821;

        public static final int item_fidelity_profili = 2131558822;

        public static final int item_fidelity_punti_delete = 2131558823;

        public static final int item_fidelity_rapporto_finanziario = 2131558824;

        public static final int item_file_explorer = 2131558825;

        public static final int item_fp_rapporto_finanziario = 2131558826;

        public static final int item_frazione_movimento = 2131558827;

        public static final int item_gestione_scorte = 2131558828;

        public static final int item_gf_rapporto_finanziario = 2131558829;

        public static final int item_list_anagrafica = 2131558830;

        public static final int item_list_anagrafica_clienti = 2131558831;

        public static final int item_list_fidelity_card = 2131558832;

        public static final int item_list_gift_card = 2131558833;

        public static final int item_list_messaggi_cameriere = 2131558834;

        public static final int item_list_scheduled_tasks = 2131558835;

        public static final int item_listview_conto = 2131558836;

        public static final int item_mc_rapporto_finanziario = 2131558837;

        public static final int item_moduli_view = 2131558838;

        public static final int item_mov_gestionale_dialog = 2131558839;

        public static final int item_movimenti_plu = 2131558840;

        public static final int item_movimento_dettaglio_withcheck_dialog = 2131558841;

        public static final int item_ordinamento_pulsanti_prodotti = 2131558842;

        public static final int item_pagamento_gift_card = 2131558843;

        public static final int item_pianificazione_listini = 2131558844;

        public static final int item_prod_listini = 2131558845;

        public static final int item_prod_rapporto_finanziario = 2131558846;

        public static final int item_prodotti_preferiti_conf = 2131558847;

        public static final int item_prodotto_sezione_menu = 2131558848;

        public static final int item_professioni = 2131558849;

        public static final int item_promo = 2131558850;

        public static final int item_promo_articoli = 2131558851;

        public static final int item_pulsanti_sconti = 2131558852;

        public static final int item_raggruppamento_articolo_wydelivery = 2131558853;

        public static final int item_rapporto_finanziario = 2131558854;

        public static final int item_riferimento_amministrativo = 2131558855;

        public static final int item_ris_rapporto_finanziario = 2131558856;

        public static final int item_row = 2131558857;

        public static final int item_row_cassieri = 2131558858;

        public static final int item_row_categorie = 2131558859;

        public static final int item_row_commenti = 2131558860;

        public static final int item_row_err_fat = 2131558861;

        public static final int item_row_function = 2131558862;

        public static final int item_row_menu_asplosione_adapter = 2131558863;

        public static final int item_row_movimenti_tabacchi = 2131558864;

        public static final int item_row_note = 2131558865;

        public static final int item_row_ordine_wydelivery = 2131558866;

        public static final int item_row_ordini_testata = 2131558867;

        public static final int item_row_paymentftpa = 2131558868;

        public static final int item_row_pos = 2131558869;

        public static final int item_row_sale = 2131558870;

        public static final int item_row_stampanti = 2131558871;

        public static final int item_row_tabacchi = 2131558872;

        public static final int item_row_tavoli = 2131558873;

        public static final int item_row_with_check = 2131558874;

        public static final int item_satispay = 2131558875;

        public static final int item_sezione = 2131558876;

        public static final int item_sezione_creazione = 2131558877;

        public static final int item_spinner = 2131558878;

        public static final int item_spinner_delete = 2131558879;

        public static final int item_stp_cproduzioni = 2131558880;

        public static final int item_stp_logo = 2131558881;

        public static final int item_sumup_device = 2131558882;

        public static final int item_svuota_tabelle = 2131558883;

        public static final int item_tavoli = 2131558884;

        public static final int item_terminali_dojo = 2131558885;

        public static final int item_testata_listini = 2131558886;

        public static final int item_vc_rapporto_finanziario = 2131558887;

        public static final int item_wyfidelity_rapporto_finanziario = 2131558888;

        public static final int items_fatt_rie_layout = 2131558889;

        public static final int layout_filter_tavoli = 2131558890;

        public static final int layout_tavolo = 2131558891;

        public static final int listini_dialog_esporta_plu = 2131558892;

        public static final int listini_row = 2131558893;

        public static final int listview_row = 2131558894;

        public static final int login_layout = 2131558895;

        public static final int movimenti_cassa_fatt_riep_layout = 2131558921;

        public static final int movimenti_cassa_layout = 2131558922;

        public static final int movimenti_rows_layout = 2131558923;

        public static final int nav_header_main = 2131558956;

        public static final int operatore_layout = 2131558972;

        public static final int payment_button = 2131558973;

        public static final int pianificazione_noti = 2131558974;

        public static final int pos_tab_argentea = 2131558977;

        public static final int pos_tab_dojo = 2131558978;

        public static final int pos_tab_e17 = 2131558979;

        public static final int pos_tab_soft_pos = 2131558980;

        public static final int pos_tab_sumup = 2131558981;

        public static final int present_display_listrow = 2131558982;

        public static final int presentation_display = 2131558983;

        public static final int presentation_display_content_row = 2131558984;

        public static final int product_button = 2131558985;

        public static final int rapporto_finanziario_layout = 2131558986;

        public static final int recycle_header_col_view = 2131558987;

        public static final int rftab_acconti = 2131558988;

        public static final int rftab_aliquote = 2131558989;

        public static final int rftab_cassa = 2131558990;

        public static final int rftab_fasceorarie = 2131558991;

        public static final int rftab_fidelity = 2131558992;

        public static final int rftab_formepagamento = 2131558993;

        public static final int rftab_generale = 2131558994;

        public static final int rftab_generale_500 = 2131558995;

        public static final int rftab_giftcard = 2131558996;

        public static final int rftab_operatori = 2131558997;

        public static final int rftab_prodotti = 2131558998;

        public static final int rftab_ristorazione = 2131558999;

        public static final int risto_last_listview_row = 2131559000;

        public static final int risto_listview_header = 2131559001;

        public static final int risto_listview_row = 2131559002;

        public static final int row_iva = 2131559003;

        public static final int row_tasto_funzione = 2131559004;

        public static final int row_variante = 2131559005;

        public static final int rows_fatture_layout = 2131559006;

        public static final int single_row_adapter = 2131559010;

        public static final int splash_layout = 2131559012;

        public static final int stp_fragment_generale = 2131559013;

        public static final int stp_fragment_layout = 2131559014;

        public static final int stp_fragment_loghi = 2131559015;

        public static final int tab_customer_anagrafica = 2131559018;

        public static final int tab_customer_riferimenti_amministrativi = 2131559019;

        public static final int tab_raggruppamento_par_prod = 2131559020;

        public static final int tab_raggruppamento_princ = 2131559021;

        public static final int toast_info = 2131559022;

        public static final int view_qrcode_satispay2600 = 2131559025;

        public static final int view_qrcode_satispay800 = 2131559026;

        public static final int view_qrcode_sc_digitale2600 = 2131559027;

        public static final int view_qrcode_sc_digitale800 = 2131559028;

        public static final int wycash50_500_activation_layout = 2131559029;
    }

    public static final class menu {

        private menu() {}

        public static final int activity_tavolo_drawer = 2131689472;

        public static final int anagrafica = 2131689473;

        public static final int creaanagrafica = 2131689474;

        public static final int gestione_sale_drawer = 2131689475;

        public static final int menu_conf_sale = 2131689476;

        public static final int menu_gestione_sale = 2131689477;

        public static final int menu_tavolo_activity = 2131689478;

        public static final int ordinetabacchimenu = 2131689479;
    }

}
