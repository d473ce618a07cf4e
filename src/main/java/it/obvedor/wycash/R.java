package it.obvedor.wycash;




public final class R {

    public static final class drawable{
        public static final int accent_button_disable=0x7f08008a;
        public static final int action_item_btn=0x7f08008b;
        public static final int arrow_down_wydarkblue=0x7f08008c;
        public static final int back_button_login=0x7f08008f;
        public static final int back_function=0x7f080090;
        public static final int back_function_active=0x7f080091;
        public static final int back_function_disable=0x7f080092;
        public static final int back_listini_function=0x7f080093;
        public static final int back_listini_function_active=0x7f080094;
        public static final int back_login=0x7f080095;
        public static final int back_quick=0x7f080096;
        public static final int background_data=0x7f080097;
        public static final int bg_obvedor=0x7f080098;
        public static final int buffetti_finance=0x7f0800a1;
        public static final int cal_button=0x7f0800a2;
        public static final int cal_button_disable=0x7f0800a3;
        public static final int cal_button_sel=0x7f0800a4;
        public static final int card_barckground=0x7f0800a6;
        public static final int cent1=0x7f0800a7;
        public static final int cent10=0x7f0800a8;
        public static final int cent10sel=0x7f0800a9;
        public static final int cent1sel=0x7f0800aa;
        public static final int cent2=0x7f0800ab;
        public static final int cent20=0x7f0800ac;
        public static final int cent20sel=0x7f0800ad;
        public static final int cent2sel=0x7f0800ae;
        public static final int cent5=0x7f0800af;
        public static final int cent50=0x7f0800b0;
        public static final int cent50sel=0x7f0800b1;
        public static final int cent5sel=0x7f0800b2;
        public static final int circle_white=0x7f0800b3;
        public static final int day_selector=0x7f0800b4;
        public static final int digits_button=0x7f0800bd;
        public static final int digits_button_sel=0x7f0800be;
        public static final int digits_calculator_button=0x7f0800bf;
        public static final int digits_calculator_button_sel=0x7f0800c0;
        public static final int euro1=0x7f0800c1;
        public static final int euro10=0x7f0800c2;
        public static final int euro100=0x7f0800c3;
        public static final int euro100sel=0x7f0800c4;
        public static final int euro10sel=0x7f0800c5;
        public static final int euro1sel=0x7f0800c6;
        public static final int euro2=0x7f0800c7;
        public static final int euro20=0x7f0800c8;
        public static final int euro200=0x7f0800c9;
        public static final int euro200sel=0x7f0800ca;
        public static final int euro20sel=0x7f0800cb;
        public static final int euro2sel=0x7f0800cc;
        public static final int euro5=0x7f0800cd;
        public static final int euro50=0x7f0800ce;
        public static final int euro500=0x7f0800cf;
        public static final int euro500sel=0x7f0800d0;
        public static final int euro50sel=0x7f0800d1;
        public static final int euro5sel=0x7f0800d2;
        public static final int gradient_wy_backup=0x7f0800d3;
        public static final int gradient_wy_cloud=0x7f0800d4;
        public static final int gradient_wy_delivery=0x7f0800d5;
        public static final int gradient_wy_pay=0x7f0800d6;
        public static final int gradient_wy_stat=0x7f0800d7;
        public static final int groundialog_error=0x7f0800d8;
        public static final int groundialog_info=0x7f0800d9;
        public static final int groundialog_success=0x7f0800da;
        public static final int groundialog_warning=0x7f0800db;
        public static final int hospitality=0x7f0800dc;
        public static final int ic_add_anagrafica=0x7f0800dd;
        public static final int ic_addone=0x7f0800de;
        public static final int ic_addtavolo=0x7f0800df;
        public static final int ic_aggiungi_tavolo=0x7f0800e0;
        public static final int ic_alert=0x7f0800e1;
        public static final int ic_aliquota=0x7f0800e2;
        public static final int ic_annulla_op=0x7f0800e3;
        public static final int ic_apk=0x7f0800e4;
        public static final int ic_arrow_bottom=0x7f0800e6;
        public static final int ic_arrow_left=0x7f0800e7;
        public static final int ic_arrow_right=0x7f0800e8;
        public static final int ic_arrow_top=0x7f0800e9;
        public static final int ic_assegni=0x7f0800ea;
        public static final int ic_asterisco=0x7f0800eb;
        public static final int ic_azzera_scorta=0x7f0800ec;
        public static final int ic_backspace=0x7f0800ed;
        public static final int ic_base_arrow_back=0x7f0800ee;
        public static final int ic_bell_noti=0x7f0800ef;
        public static final int ic_bell_white=0x7f0800f0;
        public static final int ic_blt_con=0x7f0800f1;
        public static final int ic_blt_dis=0x7f0800f2;
        public static final int ic_booking=0x7f0800f3;
        public static final int ic_calculator=0x7f0800f4;
        public static final int ic_calendar=0x7f0800f5;
        public static final int ic_calendar_accent=0x7f0800f6;
        public static final int ic_cambia_listino=0x7f0800fd;
        public static final int ic_carte=0x7f0800fe;
        public static final int ic_cashes=0x7f0800ff;
        public static final int ic_cf=0x7f080100;
        public static final int ic_check=0x7f080101;
        public static final int ic_clear=0x7f080105;
        public static final int ic_cliente=0x7f080107;
        public static final int ic_cliente_add=0x7f080108;
        public static final int ic_cliente_black=0x7f080109;
        public static final int ic_cliente_delivery=0x7f08010a;
        public static final int ic_cliente_edit=0x7f08010b;
        public static final int ic_comanda=0x7f08010d;
        public static final int ic_comanda_unlock=0x7f08010e;
        public static final int ic_commento=0x7f08010f;
        public static final int ic_contanti=0x7f080110;
        public static final int ic_conti=0x7f080111;
        public static final int ic_conti_erease=0x7f080112;
        public static final int ic_controlla_prezzo=0x7f080113;
        public static final int ic_copy=0x7f080114;
        public static final int ic_database=0x7f080115;
        public static final int ic_date_span=0x7f080116;
        public static final int ic_delete=0x7f080117;
        public static final int ic_delete_24=0x7f080118;
        public static final int ic_delete_b=0x7f080119;
        public static final int ic_delete_table=0x7f08011a;
        public static final int ic_delivery=0x7f08011b;
        public static final int ic_delivery_bike=0x7f08011c;
        public static final int ic_deposit=0x7f08011d;
        public static final int ic_dialog_error=0x7f08011e;
        public static final int ic_dialog_error_24=0x7f08011f;
        public static final int ic_dialog_info=0x7f080120;
        public static final int ic_dialog_info_tasti=0x7f080121;
        public static final int ic_dialog_ok=0x7f080122;
        public static final int ic_dialog_warning=0x7f080123;
        public static final int ic_digital_receipt=0x7f080124;
        public static final int ic_dim_down=0x7f080125;
        public static final int ic_dim_up=0x7f080126;
        public static final int ic_dish=0x7f080127;
        public static final int ic_divider_flex=0x7f080128;
        public static final int ic_divider_flex_rapporto=0x7f080129;
        public static final int ic_dojo=0x7f08012a;
        public static final int ic_domicilio_bike=0x7f08012b;
        public static final int ic_down=0x7f08012c;
        public static final int ic_drawer=0x7f08012d;
        public static final int ic_drawer_automatic=0x7f08012e;
        public static final int ic_drawer_automatic_disabled=0x7f08012f;
        public static final int ic_edit=0x7f080130;
        public static final int ic_edit_24=0x7f080131;
        public static final int ic_edit_n=0x7f080132;
        public static final int ic_edit_remove=0x7f080133;
        public static final int ic_edit_w=0x7f080134;
        public static final int ic_email=0x7f080135;
        public static final int ic_envelope=0x7f080136;
        public static final int ic_erease=0x7f080137;
        public static final int ic_fab_less=0x7f08013a;
        public static final int ic_fab_piu=0x7f08013b;
        public static final int ic_fab_piu_black=0x7f08013c;
        public static final int ic_fidelity=0x7f08013d;
        public static final int ic_file_folder=0x7f08013e;
        public static final int ic_file_folder_24=0x7f08013f;
        public static final int ic_file_pdf=0x7f080140;
        public static final int ic_filter=0x7f080141;
        public static final int ic_filter_clear=0x7f080142;
        public static final int ic_filter_full=0x7f080143;
        public static final int ic_fondo=0x7f080144;
        public static final int ic_forbici=0x7f080145;
        public static final int ic_g_bold=0x7f080146;
        public static final int ic_generic_file=0x7f080147;
        public static final int ic_gest_sale=0x7f080148;
        public static final int ic_gest_sale_small=0x7f080149;
        public static final int ic_gift=0x7f08014a;
        public static final int ic_grid=0x7f08014b;
        public static final int ic_horizontal_down=0x7f08014c;
        public static final int ic_horizontal_up=0x7f08014d;
        public static final int ic_hospitality=0x7f08014e;
        public static final int ic_img=0x7f08014f;
        public static final int ic_importo_detrazione=0x7f080150;
        public static final int ic_info_16=0x7f080151;
        public static final int ic_inloco=0x7f080152;
        public static final int ic_invoice=0x7f080153;
        public static final int ic_left_arrow=0x7f080155;
        public static final int ic_left_arrow_sel=0x7f080156;
        public static final int ic_legend=0x7f080157;
        public static final int ic_licence=0x7f080158;
        public static final int ic_line_stats=0x7f080159;
        public static final int ic_link=0x7f08015a;
        public static final int ic_load_scorte=0x7f08015b;
        public static final int ic_lock_32=0x7f08015c;
        public static final int ic_lotteria=0x7f08015d;
        public static final int ic_marker=0x7f080161;
        public static final int ic_menu_cassieri=0x7f080162;
        public static final int ic_menu_categoria=0x7f080163;
        public static final int ic_menu_chart=0x7f080164;
        public static final int ic_menu_mov=0x7f080165;
        public static final int ic_menu_mov24=0x7f080166;
        public static final int ic_menu_prod=0x7f080167;
        public static final int ic_merge=0x7f080168;
        public static final int ic_mod_fattura=0x7f080169;
        public static final int ic_mod_hospitality=0x7f08016a;
        public static final int ic_mod_retail=0x7f08016b;
        public static final int ic_mod_tabacco=0x7f08016c;
        public static final int ic_mod_wybackup=0x7f08016d;
        public static final int ic_mod_wycloud=0x7f08016e;
        public static final int ic_mod_wydelivery=0x7f08016f;
        public static final int ic_mod_wypay=0x7f080170;
        public static final int ic_mod_wystat=0x7f080171;
        public static final int ic_move=0x7f080172;
        public static final int ic_nav_camerieri=0x7f080178;
        public static final int ic_nav_commenti=0x7f080179;
        public static final int ic_nav_conf=0x7f08017a;
        public static final int ic_nav_sale=0x7f08017b;
        public static final int ic_nav_tavolo=0x7f08017c;
        public static final int ic_nav_varianti=0x7f08017d;
        public static final int ic_new_invoice=0x7f08017e;
        public static final int ic_next=0x7f08017f;
        public static final int ic_not=0x7f080180;
        public static final int ic_not_cashregister=0x7f080181;
        public static final int ic_nota=0x7f080182;
        public static final int ic_nota_delivery=0x7f080183;
        public static final int ic_note=0x7f080184;
        public static final int ic_notifiche=0x7f080185;
        public static final int ic_notify=0x7f080186;
        public static final int ic_number_0=0x7f080187;
        public static final int ic_number_1=0x7f080188;
        public static final int ic_number_2=0x7f080189;
        public static final int ic_number_3=0x7f08018a;
        public static final int ic_number_4=0x7f08018b;
        public static final int ic_number_5=0x7f08018c;
        public static final int ic_number_6=0x7f08018d;
        public static final int ic_number_7=0x7f08018e;
        public static final int ic_number_8=0x7f08018f;
        public static final int ic_number_9=0x7f080190;
        public static final int ic_number_c=0x7f080191;
        public static final int ic_number_r=0x7f080192;
        public static final int ic_ok=0x7f080193;
        public static final int ic_orario=0x7f080194;
        public static final int ic_ord_az=0x7f080195;
        public static final int ic_ordine_takeaway=0x7f080196;
        public static final int ic_palette=0x7f080197;
        public static final int ic_palette_white=0x7f080198;
        public static final int ic_paste=0x7f080199;
        public static final int ic_paste_all=0x7f08019a;
        public static final int ic_paypal=0x7f08019b;
        public static final int ic_pdf=0x7f08019c;
        public static final int ic_penello=0x7f08019d;
        public static final int ic_per=0x7f08019e;
        public static final int ic_phone=0x7f08019f;
        public static final int ic_piu=0x7f0801a0;
        public static final int ic_piumeno=0x7f0801a1;
        public static final int ic_plan=0x7f0801a2;
        public static final int ic_plan_del=0x7f0801a3;
        public static final int ic_popup=0x7f0801a4;
        public static final int ic_pos=0x7f0801a5;
        public static final int ic_pos_disabled=0x7f0801a6;
        public static final int ic_prelievo=0x7f0801a7;
        public static final int ic_prenota=0x7f0801a8;
        public static final int ic_prepagata=0x7f0801a9;
        public static final int ic_profili_fidelity=0x7f0801aa;
        public static final int ic_qrcode=0x7f0801ab;
        public static final int ic_quick_down=0x7f0801ac;
        public static final int ic_quick_up=0x7f0801ad;
        public static final int ic_raggruppamento=0x7f0801ae;
        public static final int ic_receipt=0x7f0801af;
        public static final int ic_register=0x7f0801b0;
        public static final int ic_removeone=0x7f0801b2;
        public static final int ic_reso=0x7f0801b3;
        public static final int ic_resync=0x7f0801b4;
        public static final int ic_retail=0x7f0801b5;
        public static final int ic_right_arrow=0x7f0801b6;
        public static final int ic_right_arrow_cat=0x7f0801b7;
        public static final int ic_right_arrow_sel=0x7f0801b8;
        public static final int ic_row_sync=0x7f0801b9;
        public static final int ic_s_underline=0x7f0801ba;
        public static final int ic_satis=0x7f0801bb;
        public static final int ic_satispay=0x7f0801bc;
        public static final int ic_sco_euro=0x7f0801bd;
        public static final int ic_sco_perc=0x7f0801be;
        public static final int ic_scontrino=0x7f0801bf;
        public static final int ic_search=0x7f0801c0;
        public static final int ic_search_24=0x7f0801c1;
        public static final int ic_search_b24=0x7f0801c2;
        public static final int ic_send=0x7f0801c4;
        public static final int ic_settings=0x7f0801c5;
        public static final int ic_setup=0x7f0801c6;
        public static final int ic_share=0x7f0801c7;
        public static final int ic_show_down=0x7f0801c8;
        public static final int ic_show_up=0x7f0801c9;
        public static final int ic_sign=0x7f0801ca;
        public static final int ic_sort_asc=0x7f0801cb;
        public static final int ic_sort_asc_sel=0x7f0801cc;
        public static final int ic_sort_desc=0x7f0801cd;
        public static final int ic_sort_desc_sel=0x7f0801ce;
        public static final int ic_sort_edit=0x7f0801cf;
        public static final int ic_sort_sold=0x7f0801d0;
        public static final int ic_split=0x7f0801d1;
        public static final int ic_stampante=0x7f0801d2;
        public static final int ic_stampante_w=0x7f0801d3;
        public static final int ic_stampante_w36=0x7f0801d4;
        public static final int ic_star_48=0x7f0801d5;
        public static final int ic_star_fill48=0x7f0801d6;
        public static final int ic_switch_calendar=0x7f0801d7;
        public static final int ic_switch_sale=0x7f0801d8;
        public static final int ic_sync=0x7f0801d9;
        public static final int ic_tasks=0x7f0801da;
        public static final int ic_tavolo_info=0x7f0801db;
        public static final int ic_ticket=0x7f0801dc;
        public static final int ic_tobacco=0x7f0801dd;
        public static final int ic_top_arrow_cat=0x7f0801de;
        public static final int ic_touch=0x7f0801df;
        public static final int ic_truck=0x7f0801e0;
        public static final int ic_turni=0x7f0801e1;
        public static final int ic_turno_dec=0x7f0801e2;
        public static final int ic_turno_inc=0x7f0801e3;
        public static final int ic_turnox=0x7f0801e4;
        public static final int ic_u88=0x7f0801e5;
        public static final int ic_unlink=0x7f0801e6;
        public static final int ic_unsync=0x7f0801e7;
        public static final int ic_up=0x7f0801e8;
        public static final int ic_up_minus=0x7f0801e9;
        public static final int ic_up_plus=0x7f0801ea;
        public static final int ic_update=0x7f0801eb;
        public static final int ic_update_64=0x7f0801ec;
        public static final int ic_valigia=0x7f0801ed;
        public static final int ic_variante=0x7f0801ee;
        public static final int ic_vertical_down=0x7f0801ef;
        public static final int ic_vertical_up=0x7f0801f0;
        public static final int ic_web=0x7f0801f1;
        public static final int ic_wy_delivery=0x7f0801f2;
        public static final int ic_wy_plateform=0x7f0801f3;
        public static final int ic_xls=0x7f0801f4;
        public static final int leg_row_risto=0x7f0801f5;
        public static final int logo=0x7f0801f6;
        public static final int logo_lite=0x7f0801f7;
        public static final int logo_lite_medium=0x7f0801f8;
        public static final int logo_medium=0x7f0801f9;
        public static final int logo_pro=0x7f0801fa;
        public static final int logo_pro_medium=0x7f0801fb;
        public static final int mod_fat_con_me=0x7f08024c;
        public static final int mod_fattu_onclick=0x7f08024d;
        public static final int mod_get_y_bill=0x7f08024e;
        public static final int navigation_icon_color=0x7f080276;
        public static final int navigation_text_color=0x7f080277;
        public static final int present_display=0x7f080285;
        public static final int primary_button=0x7f080286;
        public static final int primary_button_sel=0x7f080287;
        public static final int product_base_button=0x7f080288;
        public static final int progressbar_indeterminate=0x7f080289;
        public static final int red_button=0x7f08028a;
        public static final int red_button_sel=0x7f08028b;
        public static final int retail=0x7f08028c;
        public static final int ripple_selector=0x7f08028d;
        public static final int round_button=0x7f08028e;
        public static final int scroll_quick=0x7f08028f;
        public static final int secondary_button=0x7f080290;
        public static final int sel_grid_view=0x7f080291;
        public static final int selector_activation=0x7f080292;
        public static final int selector_back_function=0x7f080293;
        public static final int selector_back_listini_function=0x7f080294;
        public static final int selector_cal_button=0x7f080295;
        public static final int selector_conti=0x7f080296;
        public static final int selector_d_check=0x7f080297;
        public static final int selector_d_close=0x7f080298;
        public static final int selector_digits_button=0x7f080299;
        public static final int selector_digits_calculator_button=0x7f08029a;
        public static final int selector_euro_1=0x7f08029b;
        public static final int selector_euro_10=0x7f08029c;
        public static final int selector_euro_100=0x7f08029d;
        public static final int selector_euro_10cent=0x7f08029e;
        public static final int selector_euro_1cent=0x7f08029f;
        public static final int selector_euro_2=0x7f0802a0;
        public static final int selector_euro_20=0x7f0802a1;
        public static final int selector_euro_200=0x7f0802a2;
        public static final int selector_euro_20cent=0x7f0802a3;
        public static final int selector_euro_2cent=0x7f0802a4;
        public static final int selector_euro_5=0x7f0802a5;
        public static final int selector_euro_50=0x7f0802a6;
        public static final int selector_euro_500=0x7f0802a7;
        public static final int selector_euro_50cent=0x7f0802a8;
        public static final int selector_euro_5cent=0x7f0802a9;
        public static final int selector_function_payment=0x7f0802aa;
        public static final int selector_left_arrow=0x7f0802ab;
        public static final int selector_login=0x7f0802ac;
        public static final int selector_order=0x7f0802ad;
        public static final int selector_payment=0x7f0802ae;
        public static final int selector_primary_button=0x7f0802af;
        public static final int selector_primary_selected_button=0x7f0802b0;
        public static final int selector_product_base_button=0x7f0802b1;
        public static final int selector_red_button=0x7f0802b2;
        public static final int selector_right_arrow=0x7f0802b3;
        public static final int selector_risto_transmit=0x7f0802b4;
        public static final int selector_row_risto=0x7f0802b5;
        public static final int selector_secondary_button=0x7f0802b6;
        public static final int selector_spinner=0x7f0802b7;
        public static final int selector_tavolo_comanda_noninviata=0x7f0802b8;
        public static final int selector_tavolo_comanda_uscita=0x7f0802b9;
        public static final int selector_tavolo_inconto=0x7f0802ba;
        public static final int selector_tavolo_libero=0x7f0802bb;
        public static final int selector_tavolo_occupato=0x7f0802bc;
        public static final int selector_tavolo_preconto=0x7f0802bd;
        public static final int selector_tavolo_prenotato=0x7f0802be;
        public static final int selector_testata_calendar=0x7f0802bf;
        public static final int selector_transpa=0x7f0802c0;
        public static final int selector_wydelivery_button=0x7f0802c1;
        public static final int state_disabled_spinner=0x7f0802c2;
        public static final int state_enable_spinner=0x7f0802c3;
        public static final int sumup=0x7f0802c4;
        public static final int sumup_logo=0x7f0802c5;
        public static final int tab_active_selector=0x7f0802c6;
        public static final int tab_selector=0x7f0802c7;
        public static final int tab_selector_secondary=0x7f0802c8;
        public static final int tavolo_comanda_uscita=0x7f0802c9;
        public static final int viva_wallet_logo=0x7f0802ce;
        public static final int wydarkgray_button=0x7f0802cf;
        public static final int wydelivery_button=0x7f0802d0;

        private drawable(){}
    }

    public static final class font{
        public static final int mplusregular=0x7f090000;
        private font(){}
    }

    public static final class id{

        public static final int Importo=0x7f0a000a;
        public static final int LinearLayout1=0x7f0a000b;
        public static final int PluAnnulla=0x7f0a000f;
        public static final int PluAssocia=0x7f0a0010;
        public static final int QRCode=0x7f0a0011;

        public static final int abilitato=0x7f0a0019;
        public static final int accontoSearch=0x7f0a003d;
        public static final int action_aggiorna_sala=0x7f0a0042;
        public static final int action_asporto=0x7f0a0043;
        public static final int action_banco=0x7f0a0044;
        public static final int action_controllo_prezzi=0x7f0a004e;
        public static final int action_creaAnagrafica=0x7f0a004f;
        public static final int action_elenco_prenotazioni=0x7f0a0051;
        public static final int action_fidelity_card=0x7f0a0052;
        public static final int action_filter=0x7f0a0053;
        public static final int action_function_register=0x7f0a0054;
        public static final int action_funzioni=0x7f0a0055;
        public static final int action_gestione_sale=0x7f0a0056;
        public static final int action_gift_card=0x7f0a0057;
        public static final int action_legenda_asporto=0x7f0a0059;
        public static final int action_logout=0x7f0a005a;
        public static final int action_preconto=0x7f0a0060;
        public static final int action_salvamodifiche=0x7f0a0061;
        public static final int action_search=0x7f0a0062;

        public static final int action_switch=0x7f0a0063;
        public static final int activationCode=0x7f0a0066;
        public static final int addCustomer=0x7f0a0069;
        public static final int addItem=0x7f0a006a;
        public static final int addProduct=0x7f0a006b;
        public static final int addProductByCategoria=0x7f0a006c;
        public static final int add_customer_dialog=0x7f0a006d;
        public static final int address=0x7f0a006e;

        public static final int al=0x7f0a0070;
        public static final int alPeriodo=0x7f0a0071;

        public static final int aliquota=0x7f0a0076;

        public static final int anagraficaAcconto=0x7f0a007a;

        public static final int annulla=0x7f0a007e;
        public static final int annullaFattura=0x7f0a007f;
        public static final int apeso=0x7f0a0082;
        public static final int apply=0x7f0a0083;
        public static final int applyFilter=0x7f0a0084;
        public static final int apply_fidelity_dialog = 0x7f0a0085;
        public static final int apri_cassetto = 0x7f0a0086;
        public static final int arrotondamentoLayout = 0x7f0a0088;
        public static final int arrowSala = 0x7f0a0089;
        public static final int assegniScontrino = 0x7f0a008d;
        public static final int attivo_ana = 0x7f0a008f;
        public static final int axon_configurazione = 0x7f0a0098;
        public static final int backHeader = 0x7f0a0099;
        public static final int backgroundDisplay = 0x7f0a009a;
        public static final int barcodeListener = 0x7f0a009b;
        public static final int barcodeScontrino = 0x7f0a009c;
        public static final int bkpdati = 0x7f0a00a3;
        public static final int bloccata = 0x7f0a00a4;
        public static final int borndate = 0x7f0a00a6;
        public static final int btAccept = 0x7f0a00ac;
        public static final int btAccetta = 0x7f0a00ad;
        public static final int btAccettati = 0x7f0a00ae;
        public static final int btAdd = 0x7f0a00af;
        public static final int btAddAliquota = 0x7f0a00b0;
        public static final int btAddCategoria = 0x7f0a00b1;
        public static final int btAddCategoriaPunti = 0x7f0a00b2;
        public static final int btAddCategorie = 0x7f0a00b3;
        public static final int btAddFascia = 0x7f0a00b4;
        public static final int btAddIntervallo = 0x7f0a00b5;
        public static final int btAddNum = 0x7f0a00b6;
        public static final int btAddPos = 0x7f0a00b7;
        public static final int btAddPremio = 0x7f0a00b8;
        public static final int btAddProdotto = 0x7f0a00b9;
        public static final int btAddProfilo = 0x7f0a00ba;
        public static final int btAddSezione = 0x7f0a00bb;
        public static final int btAddTallon = 0x7f0a00bc;
        public static final int btAddVoce = 0x7f0a00bd;
        public static final int btAddVoceGenerica = 0x7f0a00be;
        public static final int btAggiorna = 0x7f0a00bf;
        public static final int btAggiornaDispositiviSumup = 0x7f0a00c0;
        public static final int btAggiungi = 0x7f0a00c1;
        public static final int btAnnulla = 0x7f0a00c2;
        public static final int btAssocia = 0x7f0a00c3;
        public static final int btAssociaDisp = 0x7f0a00c4;
        public static final int btAssociaTerminale = 0x7f0a00c5;
        public static final int btAttesa = 0x7f0a00c6;
        public static final int btAutorizzaSatispay = 0x7f0a00c7;
        public static final int btAvanti = 0x7f0a00c8;
        public static final int btAzzera = 0x7f0a00c9;
        public static final int btAzzeraProd = 0x7f0a00ca;
        public static final int btBackup = 0x7f0a00cb;
        public static final int btBackupImg = 0x7f0a00cc;
        public static final int btBarPasticceria = 0x7f0a00cd;
        public static final int btBlocca = 0x7f0a00ce;
        public static final int btCancellaContenutoStacker = 0x7f0a00cf;
        public static final int btCancellati = 0x7f0a00d0;
        public static final int btCaricaImg = 0x7f0a00d1;
        public static final int btCarte = 0x7f0a00d2;
        public static final int btCarte2 = 0x7f0a00d3;
        public static final int btChangeCategory = 0x7f0a00d4;
        public static final int btChangeOperation = 0x7f0a00d5;
        public static final int btChangeSetup = 0x7f0a00d6;
        public static final int btCheckAggiornamenti = 0x7f0a00d7;
        public static final int btCheckStatus = 0x7f0a00d8;
        public static final int btClear = 0x7f0a00d9;
        public static final int btClearFilter = 0x7f0a00da;
        public static final int btClose = 0x7f0a00db;
        public static final int btCloseCustomDialog = 0x7f0a00dc;
        public static final int btCloseError = 0x7f0a00dd;
        public static final int btCocktailBar = 0x7f0a00de;
        public static final int btCollectVerification = 0x7f0a00df;
        public static final int btColorBackground = 0x7f0a00e0;
        public static final int btColorForegroundDesc = 0x7f0a00e1;
        public static final int btColorForegroundPrezzo = 0x7f0a00e2;
        public static final int btCompleta = 0x7f0a00e3;
        public static final int btCondividi = 0x7f0a00e4;
        public static final int btConferma = 0x7f0a00e5;
        public static final int btConferma2 = 0x7f0a00e6;
        public static final int btConfermaEdit = 0x7f0a00e7;
        public static final int btConsegna = 0x7f0a00e8;
        public static final int btContanti = 0x7f0a00e9;
        public static final int btContanti2 = 0x7f0a00ea;
        public static final int btContinua = 0x7f0a00eb;
        public static final int btCopiaNote = 0x7f0a00ec;
        public static final int btCopieLess = 0x7f0a00ed;
        public static final int btCopiePlus = 0x7f0a00ee;
        public static final int btCopy = 0x7f0a00ef;
        public static final int btCreaCartella = 0x7f0a00f0;
        public static final int btCreaTavolo = 0x7f0a00f1;
        public static final int btDelete = 0x7f0a00f2;
        public static final int btDeleteProd = 0x7f0a00f3;
        public static final int btDeleteSatispay = 0x7f0a00f4;
        public static final int btDettagliAcconto = 0x7f0a00f5;
        public static final int btDettaglio = 0x7f0a00f6;
        public static final int btDimDown = 0x7f0a00f7;
        public static final int btDimUp = 0x7f0a00f8;
        public static final int btDimensioni = 0x7f0a00f9;
        public static final int btDividi = 0x7f0a00fa;
        public static final int btDividi2 = 0x7f0a00fb;
        public static final int btDownFont = 0x7f0a00fc;
        public static final int btDownHorizontal = 0x7f0a00fd;
        public static final int btDownQuick = 0x7f0a00fe;
        public static final int btDownToolBar = 0x7f0a00ff;
        public static final int btDownVertical = 0x7f0a0100;
        public static final int btEdit = 0x7f0a0101;
        public static final int btEditImporto = 0x7f0a0102;
        public static final int btElabora = 0x7f0a0103;
        public static final int btElimina = 0x7f0a0104;
        public static final int btEliminaPersonallizate = 0x7f0a0105;
        public static final int btEsporta = 0x7f0a0106;
        public static final int btEsportaExcel = 0x7f0a0107;
        public static final int btFastFood = 0x7f0a0108;
        public static final int btFilter = 0x7f0a0109;
        public static final int btFondoCassa = 0x7f0a010a;
        public static final int btFunzioni = 0x7f0a010b;
        public static final int btGenera = 0x7f0a010c;
        public static final int btHideList = 0x7f0a010d;
        public static final int btIcon = 0x7f0a010e;
        public static final int btImg = 0x7f0a010f;
        public static final int btIndietro = 0x7f0a0110;
        public static final int btInserisciAllQuick = 0x7f0a0111;
        public static final int btInserisciAllToolBar = 0x7f0a0112;
        public static final int btInserisciQuick = 0x7f0a0113;
        public static final int btInserisciToolBar = 0x7f0a0114;
        public static final int btInvia = 0x7f0a0115;
        public static final int btInviaPagamenti = 0x7f0a0116;
        public static final int btLayoutStampante = 0x7f0a0117;
        public static final int btLegenda = 0x7f0a0118;
        public static final int btLeggi = 0x7f0a0119;
        public static final int btLeggiPagamenti = 0x7f0a011a;
        public static final int btMenoTime = 0x7f0a011b;
        public static final int btModifica = 0x7f0a011c;
        public static final int btMovimenti = 0x7f0a011d;
        public static final int btMovimentiPerArticolo = 0x7f0a011e;
        public static final int btNegative = 0x7f0a011f;
        public static final int btNonRipristinare = 0x7f0a0120;
        public static final int btNote = 0x7f0a0121;
        public static final int btOpenDoor = 0x7f0a0122;
        public static final int btOperation = 0x7f0a0123;
        public static final int btOperation1 = 0x7f0a0124;
        public static final int btOperation2 = 0x7f0a0125;
        public static final int btPagaRomana = 0x7f0a0126;
        public static final int btPagamenti = 0x7f0a0127;
        public static final int btPairSumUp = 0x7f0a0128;
        public static final int btPasswordCashMatic = 0x7f0a0129;
        public static final int btPaste = 0x7f0a012a;
        public static final int btPasteAll = 0x7f0a012b;
        public static final int btPercorso = 0x7f0a012c;
        public static final int btPositive = 0x7f0a012d;
        public static final int btPredisponi = 0x7f0a012e;
        public static final int btPredisponiFondo = 0x7f0a012f;
        public static final int btPredisponiPagamenti = 0x7f0a0130;
        public static final int btPrelievo = 0x7f0a0131;
        public static final int btPrintLogo = 0x7f0a0132;
        public static final int btPrintWebDeviceCodes = 0x7f0a0133;
        public static final int btProcedi = 0x7f0a0134;
        public static final int btPunti = 0x7f0a0135;
        public static final int btQrcode = 0x7f0a0136;
        public static final int btRaggruppa = 0x7f0a0137;
        public static final int btRefresh = 0x7f0a0138;
        public static final int btRegisterKey = 0x7f0a0139;
        public static final int btRemove = 0x7f0a013a;
        public static final int btRemoveNum = 0x7f0a013b;
        public static final int btReset = 0x7f0a013c;
        public static final int btResetKey = 0x7f0a013d;
        public static final int btResetPagamenti = 0x7f0a013e;
        public static final int btRicarica = 0x7f0a013f;
        public static final int btRifiuta = 0x7f0a0140;
        public static final int btRilascia = 0x7f0a0141;
        public static final int btRimuovi = 0x7f0a0142;
        public static final int btRimuoviQuick = 0x7f0a0143;
        public static final int btRimuoviToolBar = 0x7f0a0144;
        public static final int btRipristina = 0x7f0a0145;
        public static final int btRipristinaImg = 0x7f0a0146;
        public static final int btRipristino = 0x7f0a0147;
        public static final int btRiproponi = 0x7f0a0148;
        public static final int btRistampaSaldo = 0x7f0a0149;
        public static final int btRistoEtnico = 0x7f0a014a;
        public static final int btRistoPizzeria = 0x7f0a014b;
        public static final int btSalva = 0x7f0a014c;
        public static final int btSave = 0x7f0a014d;
        public static final int btSaveAddBar = 0x7f0a014e;
        public static final int btSaveAddList = 0x7f0a014f;
        public static final int btSaveQuick = 0x7f0a0150;
        public static final int btScarica = 0x7f0a0151;
        public static final int btScheduleTask = 0x7f0a0152;
        public static final int btScontrino = 0x7f0a0153;
        public static final int btSearch = 0x7f0a0154;
        public static final int btSearch600 = 0x7f0a0155;
        public static final int btSecondOption = 0x7f0a0156;
        public static final int btSeleziona = 0x7f0a0157;
        public static final int btSelezionaTutti = 0x7f0a0158;
        public static final int btSend = 0x7f0a0159;
        public static final int btServiziAggiornaMenu = 0x7f0a015a;
        public static final int btSetGridFour = 0x7f0a015b;
        public static final int btSetGridOne = 0x7f0a015c;
        public static final int btSetGridThree = 0x7f0a015d;
        public static final int btSetGridTwo = 0x7f0a015e;
        public static final int btShowList = 0x7f0a015f;
        public static final int btShowMovimenti = 0x7f0a0160;
        public static final int btSpegni = 0x7f0a0161;
        public static final int btSposta = 0x7f0a0162;
        public static final int btStampa = 0x7f0a0163;
        public static final int btStampaPunti = 0x7f0a0164;
        public static final int btStampaRaggruppamento = 0x7f0a0165;
        public static final int btSubTotal = 0x7f0a0166;
        public static final int btSubTotal2 = 0x7f0a0167;
        public static final int btSvuotaStacker = 0x7f0a0168;
        public static final int btSvuotaValigia = 0x7f0a0169;
        public static final int btTastiera = 0x7f0a016a;
        public static final int btTrasferisci = 0x7f0a016b;
        public static final int btUpFont = 0x7f0a016c;
        public static final int btUpHorizontal = 0x7f0a016d;
        public static final int btUpQuick = 0x7f0a016e;
        public static final int btUpToolBar = 0x7f0a016f;
        public static final int btUpVertical = 0x7f0a0170;
        public static final int btUpdateParam = 0x7f0a0171;
        public static final int btUpdateStyle = 0x7f0a0172;
        public static final int btValigia = 0x7f0a0173;
        public static final int btVersamento = 0x7f0a0174;
        public static final int btVisualizza = 0x7f0a0175;
        public static final int bt_attivazione = 0x7f0a0176;
        public static final int bt_eight = 0x7f0a0177;
        public static final int bt_five = 0x7f0a0178;
        public static final int bt_four = 0x7f0a0179;
        public static final int bt_nine = 0x7f0a017a;
        public static final int bt_one = 0x7f0a017b;
        public static final int bt_reset = 0x7f0a017c;
        public static final int bt_reset2 = 0x7f0a017d;
        public static final int bt_seven = 0x7f0a017e;
        public static final int bt_six = 0x7f0a017f;
        public static final int bt_three = 0x7f0a0180;
        public static final int bt_two = 0x7f0a0181;
        public static final int bt_zero = 0x7f0a0182;
        public static final int btclose = 0x7f0a0183;
        public static final int btnAggiornaPunti = 0x7f0a0184;
        public static final int btnAnnulla = 0x7f0a0185;
        public static final int btnApply = 0x7f0a0186;
        public static final int btnApriCassetto = 0x7f0a0187;
        public static final int btnAttiva = 0x7f0a0188;
        public static final int btnAzzeraContatori = 0x7f0a0189;
        public static final int btnCL = 0x7f0a018a;
        public static final int btnChiusuraFiscale = 0x7f0a018b;
        public static final int btnChiusuraNonFiscale = 0x7f0a018c;
        public static final int btnChiusuraPos = 0x7f0a018d;
        public static final int btnClose = 0x7f0a018e;
        public static final int btnCloseDialog = 0x7f0a018f;
        public static final int btnCloseWithoutPrint = 0x7f0a0190;
        public static final int btnDeleteFattura = 0x7f0a0191;
        public static final int btnDisattivaArrotondamentoDL50 = 0x7f0a0192;
        public static final int btnElabora = 0x7f0a0193;
        public static final int btnElimina = 0x7f0a0194;
        public static final int btnExportExcel = 0x7f0a0195;
        public static final int btnFondoCassa = 0x7f0a0196;
        public static final int btnFunzioni = 0x7f0a0197;
        public static final int btnFunzioniCassetto = 0x7f0a0198;
        public static final int btnGDFE = 0x7f0a0199;
        public static final int btnImportoZero = 0x7f0a019a;
        public static final int btnInserisci = 0x7f0a019b;
        public static final int btnModifica = 0x7f0a019c;
        public static final int btnMovimenti = 0x7f0a019d;
        public static final int btnOperazioniCassa = 0x7f0a019e;
        public static final int btnPersonalizzato = 0x7f0a019f;
        public static final int btnPrelievo = 0x7f0a01a0;
        public static final int btnReloadFcc = 0x7f0a01a1;
        public static final int btnReset = 0x7f0a01a2;
        public static final int btnResetTasti = 0x7f0a01a3;
        public static final int btnResoMerce = 0x7f0a01a4;
        public static final int btnRicaricaPrepagata = 0x7f0a01a5;
        public static final int btnRistampaChiusraFiscale = 0x7f0a01a6;
        public static final int btnSaveAcconto = 0x7f0a01a7;
        public static final int btnScontrino = 0x7f0a01a8;
        public static final int btnSearch = 0x7f0a01a9;
        public static final int btnSearchClienti = 0x7f0a01aa;
        public static final int btnSearchFidelity = 0x7f0a01ab;
        public static final int btnSelectAll = 0x7f0a01ac;
        public static final int btnShowAll = 0x7f0a01ad;
        public static final int btnStampa = 0x7f0a01ae;
        public static final int btnStampaPDF = 0x7f0a01af;
        public static final int btnTogliFiltro = 0x7f0a01b0;
        public static final int btnUseLocal = 0x7f0a01b1;
        public static final int btnUseRemote = 0x7f0a01b2;
        public static final int btnUtilizza = 0x7f0a01b3;
        public static final int btnVersamento = 0x7f0a01b4;
        public static final int btndialog = 0x7f0a01b5;
        public static final int btns = 0x7f0a01b6;
        public static final int btpiuTime = 0x7f0a01b7;
        public static final int btsearch = 0x7f0a01b8;
        public static final int button = 0x7f0a01b9;
        public static final int button2 = 0x7f0a01ba;
        public static final int buttonBackspace = 0x7f0a01bb;
        public static final int buttonCategory = 0x7f0a01bc;
        public static final int buttonEight = 0x7f0a01bd;
        public static final int buttonFive = 0x7f0a01be;
        public static final int buttonFour = 0x7f0a01bf;
        public static final int buttonManualRefund = 0x7f0a01c0;
        public static final int buttonMinus = 0x7f0a01c1;
        public static final int buttonNine = 0x7f0a01c2;
        public static final int buttonOne = 0x7f0a01c3;
        public static final int buttonPlus = 0x7f0a01c5;
        public static final int buttonPostpone = 0x7f0a01c6;
        public static final int buttonPrintPreconto = 0x7f0a01c7;
        public static final int buttonSeleziona = 0x7f0a01c8;
        public static final int buttonSeven = 0x7f0a01c9;
        public static final int buttonSix = 0x7f0a01ca;
        public static final int buttonSvuotaContenuto = 0x7f0a01cb;
        public static final int buttonThree = 0x7f0a01cc;
        public static final int buttonTwo = 0x7f0a01cd;
        public static final int buttonUpdateNow = 0x7f0a01ce;
        public static final int buttonZero = 0x7f0a01cf;
        public static final int cAnnulla = 0x7f0a01d0;
        public static final int cSeleziona = 0x7f0a01d1;
        public static final int calcGift = 0x7f0a01d3;
        public static final int calcPayment = 0x7f0a01d4;
        public static final int calcProd = 0x7f0a01d5;
        public static final int calcQta = 0x7f0a01d6;
        public static final int calcTavolo = 0x7f0a01d7;
        public static final int calcView = 0x7f0a01d8;
        public static final int calculatorView = 0x7f0a01d9;
        public static final int cameriere = 0x7f0a01db;
        public static final int cancel = 0x7f0a01dc;
        public static final int cancelPay = 0x7f0a01dd;
        public static final int cap = 0x7f0a01e0;
        public static final int capCustomer = 0x7f0a01e1;
        public static final int cardImage = 0x7f0a01e2;
        public static final int cardView = 0x7f0a01e3;
        public static final int card_plu = 0x7f0a01e4;
        public static final int carteScontrino = 0x7f0a01e6;
        public static final int cashIcon = 0x7f0a01e7;
        public static final int catReparto = 0x7f0a01e8;
        public static final int categoriaAnnulla = 0x7f0a01e9;
        public static final int categoriaSeleziona = 0x7f0a01ea;
        public static final int categoryHistory = 0x7f0a01eb;
        public static final int categoryLoader = 0x7f0a01ec;
        public static final int cellulare = 0x7f0a01ed;
        public static final int cf = 0x7f0a01f3;
        public static final int cfCustomer = 0x7f0a01f4;
        public static final int cfpivaFattura = 0x7f0a01f5;
        public static final int chart = 0x7f0a01f9;
        public static final int chartCategorie = 0x7f0a01fa;
        public static final int chartEmesse = 0x7f0a01fb;
        public static final int chartFatture = 0x7f0a01fc;
        public static final int chartProdotti = 0x7f0a01fd;
        public static final int chartRiscosse = 0x7f0a01fe;
        public static final int check = 0x7f0a01ff;
        public static final int checkATavoli = 0x7f0a0200;
        public static final int checkAccept = 0x7f0a0201;
        public static final int checkAddCommento = 0x7f0a0202;
        public static final int checkAddVariante = 0x7f0a0203;
        public static final int checkAltro = 0x7f0a0204;
        public static final int checkAnnulla = 0x7f0a0205;
        public static final int checkAssegni = 0x7f0a0206;
        public static final int checkAvanzaTurni = 0x7f0a0207;
        public static final int checkBox = 0x7f0a0208;
        public static final int checkBox3 = 0x7f0a0209;
        public static final int checkCarte = 0x7f0a020a;
        public static final int checkCassieriRapportoFinanziario = 0x7f0a020b;
        public static final int checkCategoria = 0x7f0a020c;
        public static final int checkChisuraFiscale = 0x7f0a020d;
        public static final int checkChiusuraCarte = 0x7f0a020e;
        public static final int checkChiusuraContanti = 0x7f0a020f;
        public static final int checkChiusuraNonFiscale = 0x7f0a0210;
        public static final int checkClose = 0x7f0a0211;
        public static final int checkCommentiPersonalizzati = 0x7f0a0212;
        public static final int checkConfigurationGenerali = 0x7f0a0213;
        public static final int checkConfigurazioni = 0x7f0a0214;
        public static final int checkConsultaPrenotazioni = 0x7f0a0215;
        public static final int checkConsultaRapportoFinanziario = 0x7f0a0216;
        public static final int checkContanti = 0x7f0a0217;
        public static final int checkCreaAcconto = 0x7f0a0218;
        public static final int checkCreaAliquota = 0x7f0a0219;
        public static final int checkCreaAsporto = 0x7f0a021a;
        public static final int checkCreaCamerieri = 0x7f0a021b;
        public static final int checkCreaCategorie = 0x7f0a021c;
        public static final int checkCreaClienti = 0x7f0a021d;
        public static final int checkCreaCommenti = 0x7f0a021e;
        public static final int checkCreaListino = 0x7f0a021f;
        public static final int checkCreaMovimentiGestionali = 0x7f0a0220;
        public static final int checkCreaProdotto = 0x7f0a0221;
        public static final int checkCreaPulsanti = 0x7f0a0222;
        public static final int checkCreaPulsantiSconto = 0x7f0a0223;
        public static final int checkCreaSale = 0x7f0a0224;
        public static final int checkCreaStampanti = 0x7f0a0225;
        public static final int checkCreaTavoli = 0x7f0a0226;
        public static final int checkCreaVarianti = 0x7f0a0227;
        public static final int checkCredito = 0x7f0a0228;
        public static final int checkCreditoSegueFattura = 0x7f0a0229;
        public static final int checkDecrementaQty = 0x7f0a022a;
        public static final int checkDivConto = 0x7f0a022b;
        public static final int checkDividi = 0x7f0a022c;
        public static final int checkDividiTavolo = 0x7f0a022d;
        public static final int checkEliminaAcconto = 0x7f0a022e;
        public static final int checkEliminaAliquota = 0x7f0a022f;
        public static final int checkEliminaAsporto = 0x7f0a0230;
        public static final int checkEliminaCamerieri = 0x7f0a0231;
        public static final int checkEliminaCategorie = 0x7f0a0232;
        public static final int checkEliminaClienti = 0x7f0a0233;
        public static final int checkEliminaCommenti = 0x7f0a0234;
        public static final int checkEliminaFatture = 0x7f0a0235;
        public static final int checkEliminaListino = 0x7f0a0236;
        public static final int checkEliminaMovimenti = 0x7f0a0237;
        public static final int checkEliminaMovimentiGestionali = 0x7f0a0238;
        public static final int checkEliminaProdotto = 0x7f0a0239;
        public static final int checkEliminaPulsanti = 0x7f0a023a;
        public static final int checkEliminaPulsantiSconto = 0x7f0a023b;
        public static final int checkEliminaRigo = 0x7f0a023c;
        public static final int checkEliminaSale = 0x7f0a023d;
        public static final int checkEliminaStampanti = 0x7f0a023e;
        public static final int checkEliminaTavoli = 0x7f0a023f;
        public static final int checkEliminaVarianti = 0x7f0a0240;
        public static final int checkExtraSez = 0x7f0a0241;
        public static final int checkGesCassiere = 0x7f0a0242;
        public static final int checkGestioneAcconto = 0x7f0a0243;
        public static final int checkGestioneConfigurati = 0x7f0a0244;
        public static final int checkGestioneTabacchi = 0x7f0a0245;
        public static final int checkGestioneTurni = 0x7f0a0246;
        public static final int checkGiftCard = 0x7f0a0247;
        public static final int checkIncrementaQty = 0x7f0a0248;
        public static final int checkIva = 0x7f0a0249;
        public static final int checkListini = 0x7f0a024a;
        public static final int checkMessaggi = 0x7f0a024b;
        public static final int checkMessaggiPersonalizzati = 0x7f0a024c;
        public static final int checkModificaAcconto = 0x7f0a024d;
        public static final int checkModificaAliquota = 0x7f0a024e;
        public static final int checkModificaAsporto = 0x7f0a024f;
        public static final int checkModificaCamerieri = 0x7f0a0250;
        public static final int checkModificaCategorie = 0x7f0a0251;
        public static final int checkModificaClienti = 0x7f0a0252;
        public static final int checkModificaCommenti = 0x7f0a0253;
        public static final int checkModificaDataAcconti = 0x7f0a0254;
        public static final int checkModificaListino = 0x7f0a0255;
        public static final int checkModificaMovimentato = 0x7f0a0256;
        public static final int checkModificaProdotto = 0x7f0a0257;
        public static final int checkModificaPulsanti = 0x7f0a0258;
        public static final int checkModificaPulsantiSconto = 0x7f0a0259;
        public static final int checkModificaRigo = 0x7f0a025a;
        public static final int checkModificaSale = 0x7f0a025b;
        public static final int checkModificaStampanti = 0x7f0a025c;
        public static final int checkModificaTavoli = 0x7f0a025d;
        public static final int checkModificaVarianti = 0x7f0a025e;
        public static final int checkMovAcconto = 0x7f0a025f;
        public static final int checkNegativoD = 0x7f0a0260;
        public static final int checkPeriodoRapportoFinanziario = 0x7f0a0261;
        public static final int checkPreconto = 0x7f0a0262;
        public static final int checkPrenotaTavolo = 0x7f0a0263;
        public static final int checkPrepagata = 0x7f0a0264;
        public static final int checkRemoveVariante = 0x7f0a0265;
        public static final int checkRistampa = 0x7f0a0266;
        public static final int checkRistampaTurni = 0x7f0a0267;
        private id() {}

        public static final int txtCard = 0x7f0a0b09;
        public static final int txtCartella = 0x7f0a0b0a;
        public static final int txtCategoria = 0x7f0a0b0b;
        public static final int txtCig = 0x7f0a0b0c;
        public static final int txtCitta = 0x7f0a0b0d;
        public static final int txtClassificazione = 0x7f0a0b0e;
        public static final int txtCliente = 0x7f0a0b0f;
        public static final int txtCodArt = 0x7f0a0b10;
        public static final int txtCodice = 0x7f0a0b11;
        public static final int txtCodiceUnivoco = 0x7f0a0b12;
        public static final int txtCommento = 0x7f0a0b13;
        public static final int txtCondizione = 0x7f0a0b14;
        public static final int txtConf = 0x7f0a0b15;
        public static final int txtContatore = 0x7f0a0b16;
        public static final int txtConti = 0x7f0a0b17;
        public static final int txtCoperto = 0x7f0a0b18;
        public static final int txtCopertoObbligatorio = 0x7f0a0b19;
        public static final int txtCreaModificaProfFidelity = 0x7f0a0b1a;
        public static final int txtCreaPay = 0x7f0a0b1b;
        public static final int txtCredito = 0x7f0a0b1c;
        public static final int txtCup = 0x7f0a0b1d;
        public static final int txtDal = 0x7f0a0b1e;
        public static final int txtDallaData = 0x7f0a0b1f;
        public static final int txtDalleOre = 0x7f0a0b20;
        public static final int txtData = 0x7f0a0b21;
        public static final int txtDataFascia = 0x7f0a0b23;
        public static final int txtDataFine = 0x7f0a0b24;
        public static final int txtDataInizio = 0x7f0a0b25;
        public static final int txtDataInserito = 0x7f0a0b26;
        public static final int txtDataMov = 0x7f0a0b27;
        public static final int txtDataOrdine = 0x7f0a0b28;
        public static final int txtDataScadenza = 0x7f0a0b29;
        public static final int txtDataUltB = 0x7f0a0b2a;
        public static final int txtDesc = 0x7f0a0b2b;
        public static final int txtDescCategoria = 0x7f0a0b2c;
        public static final int txtDescDialog = 0x7f0a0b2d;
        public static final int txtDescDialogCategoria = 0x7f0a0b2e;
        public static final int txtDescDialogPag = 0x7f0a0b2f;
        public static final int txtDescDialogVar = 0x7f0a0b30;
        public static final int txtDescDialogiva = 0x7f0a0b31;
        public static final int txtDescIvaRow = 0x7f0a0b32;
        public static final int txtDescPrefisso = 0x7f0a0b33;
        public static final int txtDescProdotto = 0x7f0a0b34;
        public static final int txtDescRaggr = 0x7f0a0b35;
        public static final int txtDescRaggruppamento = 0x7f0a0b36;
        public static final int txtDescSconto = 0x7f0a0b37;
        public static final int txtDescTotale = 0x7f0a0b38;
        public static final int txtDescVarRow = 0x7f0a0b39;
        public static final int txtDescrizione = 0x7f0a0b3a;
        public static final int txtDescrizioneCausale = 0x7f0a0b3b;
        public static final int txtDescrizioneCoperto = 0x7f0a0b3c;
        public static final int txtDestPredefinito = 0x7f0a0b3d;
        public static final int txtDestinazione = 0x7f0a0b3e;
        public static final int txtDialogImporto = 0x7f0a0b3f;
        public static final int txtDialogQty = 0x7f0a0b40;
        public static final int txtDigit = 0x7f0a0b41;
        public static final int txtDocEmessi = 0x7f0a0b42;
        public static final int txtEmail = 0x7f0a0b43;
        public static final int txtFidelity = 0x7f0a0b44;
        public static final int txtFidelizzato = 0x7f0a0b45;
        public static final int txtFunction = 0x7f0a0b46;
        public static final int txtGiorni = 0x7f0a0b47;
        public static final int txtHeader = 0x7f0a0b48;
        public static final int txtIDRow = 0x7f0a0b49;
        public static final int txtIdOrdine = 0x7f0a0b4a;
        public static final int txtIdSdi = 0x7f0a0b4b;
        public static final int txtImporto = 0x7f0a0b4c;
        public static final int txtImportoDigitato = 0x7f0a0b4d;
        public static final int txtImportoMassimo = 0x7f0a0b4e;
        public static final int txtIndirizzo = 0x7f0a0b4f;
        public static final int txtInfODeleteMov = 0x7f0a0b50;
        public static final int txtInfo = 0x7f0a0b51;
        public static final int txtInfoDest = 0x7f0a0b52;
        public static final int txtInfoMultiUso = 0x7f0a0b53;
        public static final int txtInfoTavolo = 0x7f0a0b54;
        public static final int txtInfoVariante = 0x7f0a0b55;
        public static final int txtInformativa = 0x7f0a0b56;
        public static final int txtIntestazione1 = 0x7f0a0b57;
        public static final int txtIntestazione2 = 0x7f0a0b58;
        public static final int txtIntestazione3 = 0x7f0a0b59;
        public static final int txtIntestazione4 = 0x7f0a0b5a;
        public static final int txtIntestazione5 = 0x7f0a0b5b;
        public static final int txtIntestazione6 = 0x7f0a0b5c;
        public static final int txtIntestazione7 = 0x7f0a0b5d;
        public static final int txtIvaRow = 0x7f0a0b5e;
        public static final int txtKgVedita = 0x7f0a0b5f;
        public static final int txtLabelnum = 0x7f0a0b62;
        public static final int txtLastLettura = 0x7f0a0b63;
        public static final int txtLastLetturaPagamenti = 0x7f0a0b64;
        public static final int txtLastResto = 0x7f0a0b65;
        public static final int txtLastTotale = 0x7f0a0b66;
        public static final int txtLastUpdated = 0x7f0a0b67;
        public static final int txtListino = 0x7f0a0b68;
        public static final int txtLivello = 0x7f0a0b69;
        public static final int txtLivelloB = 0x7f0a0b6a;
        public static final int txtLivelloM = 0x7f0a0b6b;
        public static final int txtMaxPezzi = 0x7f0a0b6c;
        public static final int txtMessage = 0x7f0a0b6d;
        public static final int txtMessageDispositiviSumup = 0x7f0a0b6e;
        public static final int txtMessageProgress = 0x7f0a0b6f;
        public static final int txtMetodo = 0x7f0a0b70;
        public static final int txtMinPezzi = 0x7f0a0b71;
        public static final int txtNConto = 0x7f0a0b72;
        public static final int txtNCoperti = 0x7f0a0b73;
        public static final int txtName = 0x7f0a0b74;
        public static final int txtNascosta = 0x7f0a0b75;
        public static final int txtNatura = 0x7f0a0b76;
        public static final int txtNegativo = 0x7f0a0b77;
        public static final int txtNegozio = 0x7f0a0b78;
        public static final int txtNoRes = 0x7f0a0b79;
        public static final int txtNoResult = 0x7f0a0b7a;
        public static final int txtNomePromo = 0x7f0a0b7b;
        public static final int txtNominativo = 0x7f0a0b7c;
        public static final int txtNominativoDest = 0x7f0a0b7d;
        public static final int txtNormativa = 0x7f0a0b7e;
        public static final int txtNote = 0x7f0a0b7f;
        public static final int txtNumCopie = 0x7f0a0b80;
        public static final int txtNumCotatore = 0x7f0a0b81;
        public static final int txtNumOccupati = 0x7f0a0b82;
        public static final int txtNumProdotti = 0x7f0a0b83;
        public static final int txtNumero = 0x7f0a0b84;
        public static final int txtNumeroFattura = 0x7f0a0b85;
        public static final int txtOgg = 0x7f0a0b86;
        public static final int txtOldqty = 0x7f0a0b87;
        public static final int txtOperation = 0x7f0a0b88;
        public static final int txtOperatore = 0x7f0a0b89;
        public static final int txtOra = 0x7f0a0b8a;
        public static final int txtOraConsegna = 0x7f0a0b8b;
        public static final int txtOraFine = 0x7f0a0b8c;
        public static final int txtOraInizio = 0x7f0a0b8d;
        public static final int txtOrdinamento = 0x7f0a0b8e;
        public static final int txtOrdinamentoProdotti = 0x7f0a0b8f;
        public static final int txtPagato = 0x7f0a0b90;
        public static final int txtPart = 0x7f0a0b91;
        public static final int txtPassword = 0x7f0a0b92;
        public static final int txtPercorso = 0x7f0a0b93;
        public static final int txtPeriodo = 0x7f0a0b94;
        public static final int txtPeso = 0x7f0a0b95;
        public static final int txtPezzi = 0x7f0a0b96;
        public static final int txtPietanza = 0x7f0a0b97;
        public static final int txtPlu = 0x7f0a0b98;
        public static final int txtPlus = 0x7f0a0b99;
        public static final int txtPos = 0x7f0a0b9a;
        public static final int txtPredefinito = 0x7f0a0b9b;
        public static final int txtPremio = 0x7f0a0b9c;
        public static final int txtPremioDescrizione = 0x7f0a0b9d;
        public static final int txtPrendiPunti = 0x7f0a0b9e;
        public static final int txtPrezzo = 0x7f0a0b9f;
        public static final int txtPrezzoScontanto = 0x7f0a0ba0;
        public static final int txtProdotto = 0x7f0a0ba1;
        public static final int txtProfilo = 0x7f0a0ba2;
        public static final int txtProfiloFidelity = 0x7f0a0ba3;
        public static final int txtProgress = 0x7f0a0ba4;
        public static final int txtProgressPerc = 0x7f0a0ba5;
        public static final int txtProvincia = 0x7f0a0ba6;
        public static final int txtPuntiDisponibili = 0x7f0a0ba7;
        public static final int txtPuntiEuro = 0x7f0a0ba8;
        public static final int txtPuntiGuadagnati = 0x7f0a0ba9;
        public static final int txtPuntiPrecedenti = 0x7f0a0baa;
        public static final int txtPuntiRaggiunti = 0x7f0a0bab;
        public static final int txtPuntiUsati = 0x7f0a0bac;
        public static final int txtPzNoErogabili = 0x7f0a0bad;
        public static final int txtQta = 0x7f0a0bae;
        public static final int txtQty = 0x7f0a0baf;
        public static final int txtQuick = 0x7f0a0bb0;
        public static final int txtRepRow = 0x7f0a0bb1;
        public static final int txtRiferimento = 0x7f0a0bb2;
        public static final int txtRiferimentoOrdine = 0x7f0a0bb3;
        public static final int txtRowAnagraficaOggetti1 = 0x7f0a0bb4;
        public static final int txtRowAnagraficaOggetti2 = 0x7f0a0bb5;
        public static final int txtRowAnagraficaOggettiElimina = 0x7f0a0bb6;
        public static final int txtRowAnagraficaOggettiModifica = 0x7f0a0bb7;
        public static final int txtRowBeep = 0x7f0a0bb8;
        public static final int txtRowCoperto = 0x7f0a0bb9;
        public static final int txtRowCopie = 0x7f0a0bba;
        public static final int txtRowDesc = 0x7f0a0bbb;
        public static final int txtRowIp = 0x7f0a0bbc;
        public static final int txtRowListino = 0x7f0a0bbd;
        public static final int txtRowNominativo = 0x7f0a0bbe;
        public static final int txtRowOrdinamento = 0x7f0a0bbf;
        public static final int txtRowSale = 0x7f0a0bc0;
        public static final int txtRowTipo = 0x7f0a0bc1;
        public static final int txtRow_single = 0x7f0a0bc2;
        public static final int txtSala = 0x7f0a0bc3;
        public static final int txtSaldato = 0x7f0a0bc4;
        public static final int txtSaldoCaricato = 0x7f0a0bc5;
        public static final int txtSaldoDisponibile = 0x7f0a0bc6;
        public static final int txtScadenza = 0x7f0a0bc7;
        public static final int txtSconto = 0x7f0a0bc8;
        public static final int txtScontoFidelity = 0x7f0a0bc9;
        public static final int txtScontoPremio = 0x7f0a0bca;
        public static final int txtScorta = 0x7f0a0bcb;
        public static final int txtScroll = 0x7f0a0bcc;
        public static final int txtSearch = 0x7f0a0bcd;
        public static final int txtSearchData = 0x7f0a0bce;
        public static final int txtSelezioneMassima = 0x7f0a0bcf;
        public static final int txtSelezioneMinima = 0x7f0a0bd0;
        public static final int txtSerieContatore = 0x7f0a0bd1;
        public static final int txtSezione = 0x7f0a0bd2;
        public static final int txtSlideDim = 0x7f0a0bd3;
        public static final int txtSplash = 0x7f0a0bd4;
        public static final int txtStato = 0x7f0a0bd5;
        public static final int txtStepSelezioneCorrente = 0x7f0a0bd6;
        public static final int txtTItle = 0x7f0a0bd7;
        public static final int txtTara = 0x7f0a0bd8;
        public static final int txtTelefono = 0x7f0a0bd9;
        public static final int txtTerminalId = 0x7f0a0bda;
        public static final int txtTid = 0x7f0a0bdb;
        public static final int txtTileCommenti = 0x7f0a0bdc;
        public static final int txtTipo = 0x7f0a0bdd;
        public static final int txtTipoPromo = 0x7f0a0bde;
        public static final int txtTipologia = 0x7f0a0bdf;
        public static final int txtTitl = 0x7f0a0be0;
        public static final int txtTitle = 0x7f0a0be1;
        public static final int txtTitleAsporto = 0x7f0a0be2;
        public static final int txtTitleConfStampanti = 0x7f0a0be3;
        public static final int txtTitleImporto = 0x7f0a0be4;
        public static final int txtTitlePremio = 0x7f0a0be5;
        public static final int txtTitleProgress = 0x7f0a0be6;
        public static final int txtTitlePuntiFidelity = 0x7f0a0be7;
        public static final int txtTitleSearch = 0x7f0a0be8;
        public static final int txtTitleSezione = 0x7f0a0be9;
        public static final int txtTitolo = 0x7f0a0bea;
        public static final int txtTotTavChiuso = 0x7f0a0beb;
        public static final int txtTotTavResto = 0x7f0a0bec;
        public static final int txtTotale = 0x7f0a0bed;
        public static final int txtTotaleCoperti = 0x7f0a0bee;
        public static final int txtTotaleEur = 0x7f0a0bef;
        public static final int txtTotaleEuro = 0x7f0a0bf0;
        public static final int txtTotaleGIft = 0x7f0a0bf1;
        public static final int txtTotaleInventario = 0x7f0a0bf2;
        public static final int txtTotaleMenu = 0x7f0a0bf3;
        public static final int txtTotaleOccupati = 0x7f0a0bf4;
        public static final int txtTotalePezzi = 0x7f0a0bf5;
        public static final int txtTotaleSaldo = 0x7f0a0bf6;
        public static final int txtTotaleSelezionati = 0x7f0a0bf7;
        public static final int txtTotaleTitle = 0x7f0a0bf8;
        public static final int txtTurno = 0x7f0a0bf9;
        public static final int txtVariante = 0x7f0a0bfa;
        public static final int txtVers = 0x7f0a0bfb;
        public static final int txtVersione = 0x7f0a0bfc;
        public static final int txtcassiere = 0x7f0a0bfd;
        public static final int txtconto = 0x7f0a0bfe;
        public static final int txtdata = 0x7f0a0bff;
        public static final int txtlistino = 0x7f0a0c00;
        public static final int txtpie1 = 0x7f0a0c01;
        public static final int txtpie2 = 0x7f0a0c02;
        public static final int txtpie3 = 0x7f0a0c03;
        public static final int txtpie4 = 0x7f0a0c04;
        public static final int txtpie5 = 0x7f0a0c05;
        public static final int txtpienf1 = 0x7f0a0c06;
        public static final int txtpienf2 = 0x7f0a0c07;
        public static final int txtpienf3 = 0x7f0a0c08;
        public static final int txtpienf4 = 0x7f0a0c09;
        public static final int txtpienf5 = 0x7f0a0c0a;
        public static final int txtpiepr1 = 0x7f0a0c0b;
        public static final int txtpiepr2 = 0x7f0a0c0c;
        public static final int txtpiepr3 = 0x7f0a0c0d;
        public static final int txtpiepr4 = 0x7f0a0c0e;
        public static final int txtpiepr5 = 0x7f0a0c0f;
        public static final int txtrowRep = 0x7f0a0c10;
        public static final int txtstatosdi = 0x7f0a0c11;
        public static final int txttavolo = 0x7f0a0c12;
        public static final int typeLicence = 0x7f0a0c13;
        public static final int ultOperazione = 0x7f0a0c14;
        public static final int ulterioriInformazioni = 0x7f0a0c15;
        public static final int ulterioriInformazioniLayout = 0x7f0a0c16;
        public static final int ultimaOP = 0x7f0a0c17;
        public static final int unpairDevice = 0x7f0a0c1b;
        public static final int useWydelivery = 0x7f0a0c1e;
        public static final int vSync = 0x7f0a0c1f;
        public static final int valore = 0x7f0a0c20;
        public static final int valorePerc = 0x7f0a0c21;
        public static final int verifica = 0x7f0a0c22;
        public static final int versionBuild = 0x7f0a0c23;
        public static final int vhavviso = 0x7f0a0c26;
        public static final int vhcodice = 0x7f0a0c27;
        public static final int vhdescrizione = 0x7f0a0c28;
        public static final int vhdescrizioneRaggr = 0x7f0a0c29;
        public static final int vhscorta = 0x7f0a0c2a;
        public static final int vhscortamin = 0x7f0a0c2b;
        public static final int view = 0x7f0a0c2c;
        public static final int view2 = 0x7f0a0c2d;
        public static final int viewChk = 0x7f0a0c2e;
        public static final int viewColor = 0x7f0a0c2f;
        public static final int visPdf = 0x7f0a0c3a;
        public static final int vpAnnulla = 0x7f0a0c3d;
        public static final int vpSeleziona = 0x7f0a0c3e;
        public static final int webImage = 0x7f0a0c3f;
        public static final int webView = 0x7f0a0c40;
        public static final int webview = 0x7f0a0c41;
        public static final int wyPlateformSelect = 0x7f0a0c4a;

    }

    public static final class integer {
        private integer() {}

        public static final int soft_pos = 0x7f0b004b;
        public static final int weightStats = 0x7f0b004d;
    }

    public static final class layout {
        public static final int ac_tab_aliquote_reparti = 0x7f0d001c;
        public static final int ac_tab_aliquote_reparti500 = 0x7f0d001d;
        public static final int ac_tab_loghi = 0x7f0d001e;
        public static final int ac_tab_pagamenti = 0x7f0d001f;
        public static final int ac_tab_pagamenti500 = 0x7f0d0020;
        public static final int ac_tab_parametri_s = 0x7f0d0021;
        public static final int ac_tab_progm_rt = 0x7f0d0022;
        public static final int ac_tab_progm_rt500 = 0x7f0d0023;
        public static final int ac_tab_progm_rt_row = 0x7f0d0024;
        public static final int ac_tab_progm_rt_row500 = 0x7f0d0025;
        public static final int activation_button = 0x7f0d0028;
        public static final int activation_layout = 0x7f0d0029;
        public static final int activity_aliquote_iva = 0x7f0d002a;
        public static final int activity_cameriere = 0x7f0d002b;
        public static final int activity_cassieri = 0x7f0d002c;
        public static final int activity_categorie = 0x7f0d002d;
        public static final int activity_commenti = 0x7f0d002e;
        public static final int activity_crea_camerieri = 0x7f0d002f;
        public static final int activity_crea_prodotto_layout = 0x7f0d0030;
        public static final int activity_fidelity_profilo = 0x7f0d0031;
        public static final int activity_gestione_ordine_tabacchi = 0x7f0d0032;
        public static final int activity_listini = 0x7f0d0033;
        public static final int activity_pianificazione_listini = 0x7f0d0034;
        public static final int activity_promozioni_articoli = 0x7f0d0035;
        public static final int activity_pulsanti_sconto = 0x7f0d0036;
        public static final int activity_raggruppamento_tallons = 0x7f0d0037;
        public static final int activity_sale = 0x7f0d0038;
        public static final int activity_stampanti = 0x7f0d0039;
        public static final int activity_tavoli = 0x7f0d003a;
        public static final int activity_tavolo_main_vertical = 0x7f0d003b;
        public static final int activity_varianti = 0x7f0d003c;
        public static final int adapter_operation_cassa = 0x7f0d003d;
        public static final int ap_barcode_fragment = 0x7f0d003e;
        public static final int ap_comande_fragment = 0x7f0d003f;
        public static final int ap_generali_fragment = 0x7f0d0040;
        public static final int ap_layout_fragment = 0x7f0d0041;
        public static final int ap_layout_fragment500 = 0x7f0d0042;
        public static final int ap_m_esplosione_fragment = 0x7f0d0043;
        public static final int ap_m_guidata_fragment = 0x7f0d0044;
        public static final int ap_menu_fragment = 0x7f0d0045;
        public static final int ap_scorte_fragment = 0x7f0d0046;
        public static final int ap_tabacco_fragment = 0x7f0d0047;
        public static final int ap_visualizzazione_fragment = 0x7f0d0048;
        public static final int app_bar_anagrafica_clienti = 0x7f0d0049;
        public static final int app_bar_anagrafical = 0x7f0d004a;
        public static final int app_bar_conf_axon = 0x7f0d004b;
        public static final int app_bar_configura_sale = 0x7f0d004c;
        public static final int app_bar_configuration = 0x7f0d004d;
        public static final int app_bar_crea_cameriere = 0x7f0d004e;
        public static final int app_bar_crea_operatore = 0x7f0d004f;
        public static final int app_bar_crea_prod = 0x7f0d0050;
        public static final int app_bar_fatture = 0x7f0d0051;
        public static final int app_bar_fatture_riepilogative = 0x7f0d0052;
        public static final int app_bar_fidelity_card = 0x7f0d0053;
        public static final int app_bar_gestione_sale = 0x7f0d0054;
        public static final int app_bar_gestione_scorte = 0x7f0d0055;
        public static final int app_bar_gift_card = 0x7f0d0056;
        public static final int app_bar_messaggi_camerieri = 0x7f0d0057;
        public static final int app_bar_movimenti = 0x7f0d0058;
        public static final int app_bar_new_edit_ordine_tabacco = 0x7f0d0059;
        public static final int app_bar_prepagate = 0x7f0d005a;
        public static final int app_bar_rap_finanziario = 0x7f0d005b;
        public static final int app_bar_scheduled_tasks = 0x7f0d005c;
        public static final int app_bar_tavolo_vertical = 0x7f0d005d;
        public static final int axon_configurazione_layout = 0x7f0d005e;
        public static final int backup_row = 0x7f0d005f;
        public static final int bell_delivery_layout = 0x7f0d0060;
        public static final int button_sala = 0x7f0d0061;
        public static final int cc_anagrafica_fragment = 0x7f0d0063;
        public static final int cc_generali_fragment = 0x7f0d0064;
        public static final int cc_movimenti_fragment = 0x7f0d0065;
        public static final int cc_ristorazione_fragment = 0x7f0d0066;
        public static final int cc_statistiche_fragment = 0x7f0d0067;
        public static final int cc_tasti_funzione_fragment = 0x7f0d0068;
        public static final int cc_vendite_fragment = 0x7f0d0069;
        public static final int cc_wydelivery_fragment = 0x7f0d006a;
        public static final int cc_wyfidelity_fragment = 0x7f0d006b;
        public static final int cf_acconto_fragment = 0x7f0d006c;
        public static final int cf_adv_monitor_fragment = 0x7f0d006d;
        public static final int cf_asporto_fragment = 0x7f0d006e;
        public static final int cf_bilance_fragment = 0x7f0d006f;
        public static final int cf_device_esterni_fragment = 0x7f0d0070;
        public static final int cf_fatt_elettroncia_fragment = 0x7f0d0071;
        public static final int cf_forme_pagamento = 0x7f0d0072;
        public static final int cf_generali_fragment = 0x7f0d0073;
        public static final int cf_getyourbill_fragment = 0x7f0d0074;
        public static final int cf_intestazioni_fragment = 0x7f0d0075;
        public static final int cf_pos_fragment = 0x7f0d0076;
        public static final int cf_ristorazione_fragment = 0x7f0d0077;
        public static final int cf_servizi_fragment = 0x7f0d0078;
        public static final int cf_stampanti_fragment = 0x7f0d0079;
        public static final int cf_stampanti_gestionali_fragment = 0x7f0d007a;
        public static final int cf_stampanti_preconto_fragment = 0x7f0d007b;
        public static final int cf_stampanti_telematica_fragment = 0x7f0d007c;
        public static final int cf_tabacchi_fragment = 0x7f0d007d;
        public static final int cf_vendita_fragment = 0x7f0d007e;
        public static final int cf_visualizzazione_fragment = 0x7f0d007f;
        public static final int cf_wydelivery_fragment = 0x7f0d0080;
        public static final int cf_wynote_fragment = 0x7f0d0081;
        public static final int cl_tab_destinazioni = 0x7f0d0082;
        public static final int configura_sale_layout = 0x7f0d0083;
        public static final int configuration_layout = 0x7f0d0084;
        public static final int content_aliquote_iva = 0x7f0d0085;
        public static final int content_anagrafica_clienti = 0x7f0d0086;
        public static final int content_anagrafica_prodotto = 0x7f0d0087;
        public static final int content_cameriere = 0x7f0d0088;
        public static final int content_cassieri = 0x7f0d0089;
        public static final int content_categorie = 0x7f0d008a;
        public static final int content_commenti = 0x7f0d008b;
        public static final int content_fidelity_card = 0x7f0d008c;
        public static final int content_fidelity_profilo = 0x7f0d008d;
        public static final int content_gestione_ordine_tabacchi = 0x7f0d008e;
        public static final int content_gestione_scorte = 0x7f0d008f;
        public static final int content_gift_card = 0x7f0d0090;
        public static final int content_listini = 0x7f0d0091;
        public static final int content_messaggi_camerieri = 0x7f0d0092;
        public static final int content_new_edit_ordine_tabacco = 0x7f0d0093;
        public static final int content_pianificazione_listini = 0x7f0d0094;
        public static final int content_prepagate = 0x7f0d0095;
        public static final int content_promozioni = 0x7f0d0096;
        public static final int content_pulsanti_sconto = 0x7f0d0097;
        public static final int content_raggruppamento_tallons = 0x7f0d0098;
        public static final int content_sale = 0x7f0d0099;
        public static final int content_scheduled_tasks = 0x7f0d009a;
        public static final int content_stampanti = 0x7f0d009b;
        public static final int content_tavoli = 0x7f0d009c;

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
    public static final class mipmap {
        public static final int ic_launcher = 0x7f100000;
        public static final int ic_launcher_background = 0x7f100001;
        public static final int ic_launcher_foreground = 0x7f100002;
        public static final int ic_launcher_monochrome = 0x7f100003;
        private mipmap() {}
    }
    public static final class raw {
        public static final int click_1 = 0x7f120000;
        public static final int click_2 = 0x7f120001;
        public static final int click_3 = 0x7f120002;
        public static final int click_4 = 0x7f120003;
        public static final int invoice_stylesheet = 0x7f120004;
        public static final int s_error = 0x7f120005;
        public static final int s_success = 0x7f120006;
        public static final int stylesheet = 0x7f120007;
        private raw() {}
    }
    public static final class string {
        public static final int Wynote = 0x7f130000;
        public static final int ac_1 = 0x7f13001c;
        public static final int acceptPermission = 0x7f13001d;
        public static final int activationAlert = 0x7f13001e;
        public static final int activationConfirm = 0x7f13001f;
        public static final int activation_str45 = 0x7f130020;
        public static final int activation_str47 = 0x7f130021;
        public static final int active = 0x7f130022;
        public static final int adress = 0x7f130023;
        public static final int alredyExistPredefinitoDestinazione = 0x7f130024;
        public static final int alredyInsertRagioneDest = 0x7f130025;
        public static final int apkName = 0x7f130027;
        public static final int appId_order = 0x7f130028;
        public static final int appId_soft_pos = 0x7f130029;
        public static final int app_name = 0x7f13002a;
        public static final int arrotondamentoActive = 0x7f13002d;
        public static final int associaPulsanti = 0x7f13002e;
        public static final int associationPluCompleted = 0x7f13002f;
        public static final int backuhandlerNoSpace = 0x7f130030;
        public static final int backupImghandlerNoSpace = 0x7f130031;
        public static final int bagRemovedInsertNew = 0x7f130032;
        public static final int bagRemovedInsertNewNoImporto = 0x7f130033;
        public static final int bil27 = 0x7f130034;
        public static final int bookmarks = 0x7f130035;
        public static final int c1 = 0x7f130041;
        public static final int c4 = 0x7f130042;
        public static final int c5 = 0x7f130043;
        public static final int c6 = 0x7f130044;
        public static final int c7hint = 0x7f130045;
        public static final int cancel = 0x7f13004d;
        public static final int cancelTransaction = 0x7f13004e;
        public static final int cantCompleteAccontoNonInConsegna = 0x7f13004f;
        public static final int cantDeleteDest = 0x7f130050;
        public static final int cantOpenAccontoGift = 0x7f130051;
        public static final int cantOpenAccontoPrepagata = 0x7f130052;
        public static final int cantOpenDivContoFidelity = 0x7f130053;
        public static final int cantOpenDivContoGift = 0x7f130054;
        public static final int cantOpenDivContoPrepagata = 0x7f130055;
        public static final int cf = 0x7f130056;
        public static final int changeFascia = 0x7f130057;
        public static final int choseDrawerSblocca = 0x7f13005b;
        public static final int city = 0x7f13005c;
        public static final int closeConto = 0x7f13005e;
        public static final int closeTavoloConto = 0x7f13005f;
        public static final int complete = 0x7f130060;
        public static final int completed = 0x7f130061;
        public static final int confirmSignature = 0x7f130062;
        public static final int confirmTransaction = 0x7f130063;
        public static final int confirmUpdateFasciaAsporto = 0x7f130064;
        public static final int contattaConcessionario = 0x7f130065;
        public static final int credito = 0x7f130066;
        public static final int d_1 = 0x7f130067;
        public static final int d_11 = 0x7f130068;
        public static final int d_12 = 0x7f130069;
        public static final int d_13 = 0x7f13006a;
        public static final int d_15 = 0x7f13006b;
        public static final int d_17 = 0x7f13006c;
        public static final int d_18 = 0x7f13006d;
        public static final int d_19 = 0x7f13006e;
        public static final int d_2 = 0x7f13006f;
        public static final int d_20 = 0x7f130070;
        public static final int d_21 = 0x7f130071;
        public static final int d_22 = 0x7f130072;
        public static final int d_221 = 0x7f130073;
        public static final int d_23 = 0x7f130074;
        public static final int d_24 = 0x7f130075;
        public static final int d_25 = 0x7f130076;
        public static final int d_26 = 0x7f130077;
        public static final int d_27 = 0x7f130078;
        public static final int d_28 = 0x7f130079;
        public static final int d_29 = 0x7f13007a;
        public static final int d_3 = 0x7f13007b;
        public static final int d_30 = 0x7f13007c;
        public static final int d_4 = 0x7f13007d;
        public static final int d_6 = 0x7f13007e;
        public static final int d_8 = 0x7f13007f;
        public static final int d_9 = 0x7f130080;
        public static final int d_99 = 0x7f130081;
        public static final int dataAttivazioni = 0x7f130082;
        public static final int databaseName = 0x7f130083;
        public static final int dbBackup = 0x7f130084;
        public static final int declineSignature = 0x7f130085;
        public static final int delete = 0x7f130087;
        public static final int deleteDest = 0x7f130088;
        public static final int deleteTastoAssocia = 0x7f130089;
        public static final int demoLicence = 0x7f13008a;
        public static final int descrizione = 0x7f13008b;
        public static final int destinazione = 0x7f13008d;
        public static final int dfid_2 = 0x7f13008e;
        public static final int dfid_5 = 0x7f13008f;
        public static final int digitAxon = 0x7f130090;
        public static final int dir = 0x7f130091;
        public static final int discount = 0x7f130092;
        public static final int dl_1 = 0x7f130093;
        public static final int dl_10 = 0x7f130094;
        public static final int dl_14 = 0x7f130095;
        public static final int dl_15 = 0x7f130096;
        public static final int dl_16 = 0x7f130097;
        public static final int dl_17 = 0x7f130098;
        public static final int dl_18 = 0x7f130099;
        public static final int dl_19 = 0x7f13009a;
        public static final int dl_2 = 0x7f13009b;
        public static final int dl_20 = 0x7f13009c;
        public static final int dl_21 = 0x7f13009d;
        public static final int dl_24 = 0x7f13009e;
        public static final int dl_25 = 0x7f13009f;
        public static final int dl_26 = 0x7f1300a0;
        public static final int dl_27 = 0x7f1300a1;
        public static final int dl_30 = 0x7f1300a2;
        public static final int dl_31 = 0x7f1300a3;
        public static final int dl_32 = 0x7f1300a4;
        public static final int dl_33 = 0x7f1300a5;
        public static final int dl_34 = 0x7f1300a6;
        public static final int dl_35 = 0x7f1300a7;
        public static final int dl_36 = 0x7f1300a8;
        public static final int dl_38 = 0x7f1300a9;
        public static final int dl_46 = 0x7f1300aa;
        public static final int dl_5 = 0x7f1300ab;
        public static final int dl_6 = 0x7f1300ac;
        public static final int dl_7 = 0x7f1300ad;
        public static final int dl_8 = 0x7f1300ae;
        public static final int dl_9 = 0x7f1300af;
        public static final int dm11 = 0x7f1300b0;
        public static final int dm12 = 0x7f1300b1;
        public static final int dm23 = 0x7f1300b2;
        public static final int dmd12 = 0x7f1300b3;
        public static final int dmd13 = 0x7f1300b4;
        public static final int dmd14 = 0x7f1300b5;
        public static final int dmd19 = 0x7f1300b6;
        public static final int dmd20 = 0x7f1300b7;
        public static final int dmd21 = 0x7f1300b8;
        public static final int dmd23 = 0x7f1300b9;
        public static final int dmd24 = 0x7f1300ba;
        public static final int dmd25 = 0x7f1300bb;
        public static final int dmd26 = 0x7f1300bc;
        public static final int dmd28 = 0x7f1300bd;
        public static final int dmd29 = 0x7f1300be;
        public static final int dmd3 = 0x7f1300bf;
        public static final int dmd31 = 0x7f1300c0;
        public static final int dmd32 = 0x7f1300c1;
        public static final int dmd33 = 0x7f1300c2;
        public static final int dmd34 = 0x7f1300c3;
        public static final int dmd4 = 0x7f1300c4;
        public static final int dmd5 = 0x7f1300c5;
        public static final int dmd6 = 0x7f1300c6;
        public static final int drc0 = 0x7f1300c7;
        public static final int ed_1 = 0x7f1300c8;
        public static final int ed_2 = 0x7f1300c9;
        public static final int ed_3 = 0x7f1300ca;
        public static final int ed_4 = 0x7f1300cb;
        public static final int ed_5 = 0x7f1300cc;
        public static final int ed_6 = 0x7f1300cd;
        public static final int edit = 0x7f1300ce;
        public static final int el_1 = 0x7f1300cf;
        public static final int el_13 = 0x7f1300d0;
        public static final int el_15 = 0x7f1300d1;
        public static final int el_16 = 0x7f1300d2;
        public static final int el_17 = 0x7f1300d3;
        public static final int el_2 = 0x7f1300d4;
        public static final int el_22 = 0x7f1300d5;
        public static final int el_23 = 0x7f1300d6;
        public static final int el_24 = 0x7f1300d7;
        public static final int el_28 = 0x7f1300d8;
        public static final int el_31 = 0x7f1300d9;
        public static final int el_32 = 0x7f1300da;
        public static final int el_37 = 0x7f1300db;
        public static final int el_38 = 0x7f1300dc;
        public static final int el_39 = 0x7f1300dd;
        public static final int el_40 = 0x7f1300de;
        public static final int el_41 = 0x7f1300df;
        public static final int el_42 = 0x7f1300e0;
        public static final int el_7 = 0x7f1300e1;
        public static final int el_8 = 0x7f1300e2;
        public static final int el_9 = 0x7f1300e3;
        public static final int enterCodeWycash = 0x7f1300e5;
        public static final int errorCodAttiazione = 0x7f1300e6;
        public static final int errorExceptionMsg = 0x7f1300e7;
        public static final int erroreInvioTastiDB = 0x7f1300ea;
        public static final int errorsbloccaDrawer = 0x7f1300eb;
        public static final int exportPluPulsanti = 0x7f1300ec;
        public static final int f10 = 0x7f1300ee;
        public static final int f3 = 0x7f1300ef;
        public static final int f4 = 0x7f1300f0;
        public static final int f5 = 0x7f1300f1;
        public static final int f6 = 0x7f1300f2;
        public static final int f7 = 0x7f1300f3;
        public static final int f8 = 0x7f1300f4;
        public static final int f9 = 0x7f1300f5;
        public static final int fd_02 = 0x7f1300f8;
        public static final int fd_04 = 0x7f1300f9;
        public static final int first_fragment_label = 0x7f1300fa;
        public static final int fiscalyearChange = 0x7f1300fb;
        public static final int ft12 = 0x7f1300fc;
        public static final int ft13 = 0x7f1300fd;
        public static final int ft16 = 0x7f1300fe;
        public static final int ft17 = 0x7f1300ff;
        public static final int ft18 = 0x7f130100;
        public static final int ft19 = 0x7f130101;
        public static final int ft20 = 0x7f130102;
        public static final int ft22 = 0x7f130103;
        public static final int ft23 = 0x7f130104;
        public static final int ft24 = 0x7f130105;
        public static final int ft25 = 0x7f130106;
        public static final int ft26 = 0x7f130107;
        public static final int ft27 = 0x7f130108;
        public static final int ft28 = 0x7f130109;
        public static final int ft4 = 0x7f13010a;
        public static final int ft5 = 0x7f13010b;
        public static final int ft6 = 0x7f13010c;
        public static final int ftl10 = 0x7f13010d;
        public static final int ftl6 = 0x7f13010e;
        public static final int ftr0 = 0x7f13010f;
        public static final int ftr1 = 0x7f130110;
        public static final int ftr10 = 0x7f130111;
        public static final int ftr11 = 0x7f130112;
        public static final int ftr2 = 0x7f130113;
        public static final int ftr21 = 0x7f130114;
        public static final int ftr22 = 0x7f130115;
        public static final int ftr24 = 0x7f130116;
        public static final int ftr26 = 0x7f130117;
        public static final int ftr3 = 0x7f130118;
        public static final int ftr4 = 0x7f130119;
        public static final int ftr5 = 0x7f13011a;
        public static final int ftr6 = 0x7f13011b;
        public static final int ftr8 = 0x7f13011c;
        public static final int ftr9 = 0x7f13011d;
        public static final int generic_error = 0x7f13011e;
        public static final int gestDestinazioneEdit = 0x7f13011f;
        public static final int gestDestinazioneNew = 0x7f130120;
        public static final int gestScDigitale = 0x7f130121;
        public static final int gloryservice = 0x7f130122;
        public static final int hasDiscountInReso = 0x7f130123;
        public static final int hintRicercaFidelity = 0x7f130125;
        public static final int hintRicercaProd = 0x7f130126;
        public static final int hintRicercaSospeso = 0x7f130127;
        public static final int hint_search_gift = 0x7f130128;
        public static final int hospitality = 0x7f130129;
        public static final int infoProdottiPlu = 0x7f13012b;
        public static final int insertAdressValid = 0x7f13012c;
        public static final int insertCapValid = 0x7f13012d;
        public static final int insertCityValid = 0x7f13012e;
        public static final int insertProvinciaValid = 0x7f13012f;
        public static final int insertRagioneSocialValid = 0x7f130130;
        public static final int licenceActiveUntil = 0x7f13013b;
        public static final int licenceExpireIn = 0x7f13013c;
        public static final int licenceExpired = 0x7f13013d;
        public static final int load = 0x7f13013e;
        public static final int loadingSbloccaDrawer = 0x7f13013f;
        public static final int login_str2 = 0x7f130140;
        public static final int lostesso = 0x7f130141;
        public static final int m1 = 0x7f130142;
        public static final int m100 = 0x7f130143;
        public static final int m101 = 0x7f130144;
        public static final int m102 = 0x7f130145;
        public static final int m104 = 0x7f130146;
        public static final int m105 = 0x7f130147;
        public static final int m107 = 0x7f130148;
        public static final int m108 = 0x7f130149;
        public static final int m19 = 0x7f13014a;
        public static final int m2 = 0x7f13014b;
        public static final int m20 = 0x7f13014c;
        public static final int m23 = 0x7f13014d;
        public static final int m24 = 0x7f13014e;
        public static final int m26 = 0x7f13014f;
        public static final int m28 = 0x7f130150;
        public static final int m3 = 0x7f130151;
        public static final int m30 = 0x7f130152;
        public static final int m36 = 0x7f130153;
        public static final int m37 = 0x7f130154;
        public static final int m42 = 0x7f130168;
        public static final int m45 = 0x7f130169;
        public static final int m48 = 0x7f13016a;
        public static final int m50 = 0x7f13016b;
        public static final int m52 = 0x7f13016c;
        public static final int m55 = 0x7f13016d;
        public static final int m56 = 0x7f13016e;
        public static final int m57 = 0x7f13016f;
        public static final int m58 = 0x7f130170;
        public static final int m65 = 0x7f130171;
        public static final int m66 = 0x7f130172;
        public static final int m67 = 0x7f130173;
        public static final int m68 = 0x7f130174;
        public static final int m70 = 0x7f130175;
        public static final int m71 = 0x7f130176;
        public static final int m72 = 0x7f130177;
        public static final int m73 = 0x7f130178;
        public static final int m74 = 0x7f130179;
        public static final int m75 = 0x7f13017a;
        public static final int m76 = 0x7f13017b;
        public static final int m78 = 0x7f13017c;
        public static final int m79 = 0x7f13017d;
        public static final int m8 = 0x7f13017e;
        public static final int m80 = 0x7f13017f;
        public static final int m83 = 0x7f130180;
        public static final int m84 = 0x7f130181;
        public static final int m85 = 0x7f130182;
        public static final int m87 = 0x7f130183;
        public static final int m88 = 0x7f130184;
        public static final int m89 = 0x7f130185;
        public static final int m9 = 0x7f130186;
        public static final int m90 = 0x7f130187;
        public static final int m91 = 0x7f130188;
        public static final int m92 = 0x7f130189;
        public static final int m93 = 0x7f13018a;
        public static final int m94 = 0x7f13018b;
        public static final int m96 = 0x7f13018c;
        public static final int m97 = 0x7f13018d;
        public static final int m98 = 0x7f13018e;
        public static final int ma_str1 = 0x7f13018f;
        public static final int ma_str17 = 0x7f130190;
        public static final int ma_str2 = 0x7f130191;
        public static final int ma_str43 = 0x7f130192;
        public static final int ma_str7 = 0x7f130193;
        public static final int ma_str9 = 0x7f130194;
        public static final int maxProductForFasciaConfirmUpdate = 0x7f1301b0;
        public static final int mcf1 = 0x7f1301b1;
        public static final int mcf10 = 0x7f1301b2;
        public static final int mcf2 = 0x7f1301b3;
        public static final int mcf4 = 0x7f1301b4;
        public static final int mcf6 = 0x7f1301b5;
        public static final int mcf7 = 0x7f1301b6;
        public static final int mcf8 = 0x7f1301b7;
        public static final int mcl1 = 0x7f1301b8;
        public static final int mcl10 = 0x7f1301b9;
        public static final int mcl11 = 0x7f1301ba;
        public static final int mcl12 = 0x7f1301bb;
        public static final int mcl14 = 0x7f1301bc;
        public static final int mcl15 = 0x7f1301bd;
        public static final int mcl16 = 0x7f1301be;
        public static final int mcl17 = 0x7f1301bf;
        public static final int mcl18 = 0x7f1301c0;
        public static final int mcl19 = 0x7f1301c1;
        public static final int mcl2 = 0x7f1301c2;
        public static final int mcl20 = 0x7f1301c3;
        public static final int mcl21 = 0x7f1301c4;
        public static final int mcl23 = 0x7f1301c5;
        public static final int mcl24 = 0x7f1301c6;
        public static final int mcl25 = 0x7f1301c7;
        public static final int mcl28 = 0x7f1301c8;
        public static final int mcl29 = 0x7f1301c9;
        public static final int mcl3 = 0x7f1301ca;
        public static final int mcl30 = 0x7f1301cb;
        public static final int mcl32 = 0x7f1301cc;
        public static final int mcl33 = 0x7f1301cd;
        public static final int mcl34 = 0x7f1301ce;
        public static final int mcl35 = 0x7f1301cf;
        public static final int mcl36 = 0x7f1301d0;
        public static final int mcl4 = 0x7f1301d1;
        public static final int mcl7 = 0x7f1301d2;
        public static final int mcl8 = 0x7f1301d3;
        public static final int mostSold = 0x7f1301d4;
        public static final int mtab1 = 0x7f1301d5;
        public static final int mtab10 = 0x7f1301d6;
        public static final int mtab11 = 0x7f1301d7;
        public static final int mtab12 = 0x7f1301d8;
        public static final int mtab13 = 0x7f1301d9;
        public static final int mtab14 = 0x7f1301da;
        public static final int mtab15 = 0x7f1301db;
        public static final int mtab16 = 0x7f1301dc;
        public static final int mtab17 = 0x7f1301dd;
        public static final int mtab18 = 0x7f1301de;
        public static final int mtab19 = 0x7f1301df;
        public static final int mtab20 = 0x7f1301e0;
        public static final int mtab3 = 0x7f1301e1;
        public static final int mtab4 = 0x7f1301e2;
        public static final int mtab7 = 0x7f1301e3;
        public static final int navigation_drawer_close = 0x7f130230;
        public static final int navigation_drawer_open = 0x7f130231;
        public static final int negozi = 0x7f130232;
        public static final int newMenuGest = 0x7f130233;
        public static final int next = 0x7f130234;
        public static final int no = 0x7f130235;
        public static final int noResponsePosReceived = 0x7f130236;
        public static final int numeroTasti = 0x7f130237;
        public static final int onlyOnWynotePro = 0x7f130238;
        public static final int onlySelectOneProduct = 0x7f130239;
        public static final int op_1 = 0x7f13023a;
        public static final int op_2 = 0x7f13023b;
        public static final int op_3 = 0x7f13023c;
        public static final int op_4 = 0x7f13023d;
        public static final int operazione_incorso = 0x7f13023e;
        public static final int p1 = 0x7f13023f;
        public static final int p2 = 0x7f130240;
        public static final int p3 = 0x7f130241;
        public static final int p4 = 0x7f130242;
        public static final int p_07 = 0x7f130243;
        public static final int pezzi = 0x7f130249;
        public static final int piva = 0x7f13024a;
        public static final int powerSupplyError = 0x7f13024b;
        public static final int predefinito = 0x7f13024c;
        public static final int predisponi = 0x7f13024d;
        public static final int previous = 0x7f13024e;
        public static final int promo = 0x7f13024f;
        public static final int provincia = 0x7f130250;
        public static final int pym01 = 0x7f130251;
        public static final int pym_02 = 0x7f130252;
        public static final int pym_03 = 0x7f130253;
        public static final int pym_title = 0x7f130254;
        public static final int removeBag = 0x7f130255;
        public static final int requestConfirmSingature = 0x7f130256;
        public static final int resetTasti = 0x7f130257;
        public static final int reso = 0x7f130258;
        public static final int resoText = 0x7f130259;
        public static final int resoUpper = 0x7f13025a;
        public static final int resto = 0x7f13025b;
        public static final int resyncAlertWystat = 0x7f13025c;
        public static final int resyncLocalError = 0x7f13025d;
        public static final int resyncWyStat = 0x7f13025e;
        public static final int retrySbloccaDrawer = 0x7f13025f;
        public static final int rf1 = 0x7f130260;
        public static final int rf12 = 0x7f130261;
        public static final int rf13 = 0x7f130262;
        public static final int rf14 = 0x7f130263;
        public static final int rf18 = 0x7f130264;
        public static final int rf19 = 0x7f130265;
        public static final int rf2 = 0x7f130266;
        public static final int rf20 = 0x7f130267;
        public static final int rf21 = 0x7f130268;
        public static final int rf22 = 0x7f130269;
        public static final int rf23 = 0x7f13026a;
        public static final int rf24 = 0x7f13026b;
        public static final int rf25 = 0x7f13026c;
        public static final int rf26 = 0x7f13026d;
        public static final int rf27 = 0x7f13026e;
        public static final int rf28 = 0x7f13026f;
        public static final int rf29 = 0x7f130270;
        public static final int rf3 = 0x7f130271;
        public static final int rf30 = 0x7f130272;
        public static final int rf31 = 0x7f130273;
        public static final int rf32 = 0x7f130274;
        public static final int rf333 = 0x7f130275;
        public static final int rf34 = 0x7f130276;
        public static final int rf35 = 0x7f130277;
        public static final int rf37 = 0x7f130278;
        public static final int rf39 = 0x7f130279;
        public static final int rf4 = 0x7f13027a;
        public static final int rf40 = 0x7f13027b;
        public static final int rf41 = 0x7f13027c;
        public static final int rf42 = 0x7f13027d;
        public static final int rf444 = 0x7f13027e;
        public static final int rf5 = 0x7f13027f;
        public static final int rf7 = 0x7f130280;
        public static final int rf8 = 0x7f130281;
        public static final int rfs1 = 0x7f130282;
        public static final int rfs2 = 0x7f130283;
        public static final int rps26 = 0x7f130284;
        public static final int rps27 = 0x7f130285;
        public static final int rps3 = 0x7f130286;
        public static final int scaleModelReadingError = 0x7f130287;
        public static final int searchProductForNameOrPlu = 0x7f130288;
        public static final int second_fragment_label = 0x7f13028d;
        public static final int secureSbloccaDrawer = 0x7f13028e;
        public static final int selectLeasteProduct = 0x7f13028f;
        public static final int selectProductLista = 0x7f130290;
        public static final int showOnWynote = 0x7f130291;
        public static final int statsByPeriod = 0x7f130294;
        public static final int statsbyDay = 0x7f130295;
        public static final int success = 0x7f130297;
        public static final int swtDoppiaPressione = 0x7f130298;
        public static final int syncMovGestWyStat = 0x7f130299;
        public static final int title_activity_gestione_ordine_tabacchi = 0x7f13029a;
        public static final int title_activity_promozioni_articoli = 0x7f13029b;
        public static final int totalUpper = 0x7f13029c;
        public static final int turnoRow = 0x7f13029d;
        public static final int updatePassCashmatic = 0x7f13029e;
        public static final int uuidBlueetooth = 0x7f13029f;
        public static final int waiting = 0x7f1302a0;
        public static final int waitingNewBag = 0x7f1302a1;
        public static final int warning = 0x7f1302a2;
        public static final int warningAssociationPlu = 0x7f1302a3;
        public static final int warningExportPlu = 0x7f1302a4;
        public static final int warningResetPlu = 0x7f1302a5;
        public static final int yes = 0x7f1302a6;
        public static final int yesnext = 0x7f1302a7;
        private string() {}
    }
}
