/*
 * Holds the SQLite schema for a table of country reference rows and the SQL text to create, fill,
 * index and read it. Each method only builds and returns SQL or maps a row; none of them runs
 * anything, and they share nothing but the name constants. Callers must run createTableScript
 * first. They then run populatesTable and the statements from createIndex, in either order,
 * because both need the table to exist. For reading, select yields the query whose three columns
 * cursor expects on the current row. cursor turns that row into a Country built from id, short
 * name and ISO2 code.
 */
package it.obvedor.wycash.database.data.cf;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.cf.Country;

import java.text.MessageFormat;

/**
 * Extending BaseColumns brings in _ID, whose value is "_id", so the primary key name comes from
 * the Android framework rather than from this interface. Fields declared in an interface are
 * implicitly public, static and final, so every constant here is a shared compile-time constant.
 * The methods are static, so they are called on the interface name and no instance is ever needed.
 */
public interface CountryTable extends BaseColumns {
	 
	/**
	 * createTableScript, select and createIndex all take the table name from this constant.
	 * populatesTable instead spells "tb_countries" inside its literal INSERT, so renaming the
	 * table means editing both places.
	 */
	static final String                  TABLE_NAME       = "tb_countries";

	/**
	 * Two-letter code, such as 'AF'. It is one of the three columns that select returns and cursor
	 * reads. The schema declares no UNIQUE constraint on it, so any uniqueness comes only from the
	 * inserted data.
	 */
	static final String                  CL_ISO2          = "iso2";
	/**
	 * Short display name, such as 'Afghanistan'. cursor passes this value to Country as the name,
	 * and the inserted rows are listed roughly in alphabetical order by it.
	 */
	static final String                  CL_SHORT_NAME    = "short_name";
	static final String                  CL_LONG_NAME     = "long_name";
	/**
	 * Three-letter code, such as 'AFG'. One inserted row (_id 117) holds '---' here instead of
	 * letters, so this column is not always three letters.
	 */
	static final String                  CL_ISO3          = "iso3";
	/**
	 * Stored as TEXT, so zero-padded codes keep their form: '004' reads back as the string "004",
	 * not the integer 4. Row 117 holds '---', so parsing this as a number can fail.
	 */
	static final String                  CL_NUMCODE       = "numcode";
	/**
	 * Only written by populatesTable. No method here reads it back, and the schema gives it no
	 * CHECK constraint to restrict its values.
	 */
	static final String                  CL_UN_MEMBER     = "un_member";
	static final String                  CL_CALLING_CODE  = "calling_code";
	/**
	 * Usually a dot followed by a domain, like '.af'. Row 117 stores the empty string and row 237
	 * stores 'NONE', so a value may lack the leading dot or be empty.
	 */
	static final String                  CL_CCTLD         = "cctld";

	/**
	 * Lists the schema columns in the same order as placeholders {1} to {9} in createTableScript
	 * and the column list in populatesTable: _id first, then the eight CL_ columns. That is nine
	 * entries in all. It is usable as a full-row projection, but cursor reads only three of these
	 * names and ignores the rest.
	 */
	static final String[]                COLUMNS          = new String[] { _ID, CL_ISO2, CL_SHORT_NAME, CL_LONG_NAME, CL_ISO3, CL_NUMCODE, CL_UN_MEMBER, CL_CALLING_CODE, CL_CCTLD};

	/**
	 * Returns a single CREATE TABLE statement built by substituting names into a MessageFormat
	 * pattern. The statement has no IF NOT EXISTS, so running it against a database that already
	 * has the table raises an SQL error. That makes it suitable only for the first-time schema
	 * setup.
	 */
	public static String createTableScript() {
		// Placeholder {0} is the table name and {1} to {9} are the column names. Only {1} gets a
		// type other than TEXT. In SQLite, INTEGER PRIMARY KEY makes _id an alias of the rowid.
		// MessageFormat treats a single apostrophe as a quote character. Adding a quoted SQL
		// literal here, such as DEFAULT 'x', would need each apostrophe written as two, or the
		// quotes would vanish from the output.
		String sql ="CREATE TABLE {0} ({1} INTEGER PRIMARY KEY NOT NULL,{2} TEXT,{3} TEXT, {4} TEXT, {5} TEXT, {6} TEXT, {7} TEXT, {8} TEXT, {9} TEXT);";
		// The arguments are taken by position, so their order must follow the placeholder indexes:
		// TABLE_NAME is {0}, _ID is {1}, CL_ISO2 is {2}, and so on up to CL_CCTLD as {9}. All of
		// them are Strings, so MessageFormat inserts them verbatim. A numeric argument would
		// instead be formatted with locale grouping, turning 1000 into "1,000". The output begins
		// "CREATE TABLE tb_countries (_id INTEGER PRIMARY KEY NOT NULL,iso2 TEXT,short_name TEXT,
		// ...".
		return MessageFormat.format(sql, TABLE_NAME,_ID,CL_ISO2, CL_SHORT_NAME,  CL_LONG_NAME,  CL_ISO3,  CL_NUMCODE, CL_UN_MEMBER, CL_CALLING_CODE,CL_CCTLD);
	}


	/**
	 * Returns one INSERT statement that adds 250 rows in a single VALUES list. The _id values run
	 * from 1 to 250 and are given explicitly rather than generated. Because of that, running the
	 * statement a second time on a table that already holds the rows breaks the primary key. Under
	 * SQLite's default ABORT conflict handling the whole statement then fails, and none of its
	 * rows are added. The table must already exist, so createTableScript has to run first.
	 */
	public static String populatesTable(){
		// The column list is written out literally rather than built from the CL_ constants, so it
		// must be edited by hand if a column is renamed. Values follow SQL quoting, not
		// MessageFormat. An apostrophe is doubled, as in 'People''s', and long names hold HTML
		// entities such as &Aring; stored exactly as written. The text columns take free-form
		// values. un_member holds 'yes', 'no', 'some' or 'former'. calling_code may hold '1+684',
		// 'NONE', NULL, or a list like '1+809, 8'. Code reading these columns should not assume a
		// numeric or boolean format.
		final String list = "INSERT INTO tb_countries (_id,iso2,short_name,long_name,iso3,numcode,un_member,calling_code,cctld) VALUES"
		+"(1, 'AF', 'Afghanistan', 'Islamic Republic of Afghanistan', 'AFG', '004', 'yes', '93', '.af'),"
		+"(2, 'AX', 'Aland Islands', '&Aring;land Islands', 'ALA', '248', 'no', '358', '.ax'),"
		+"(3, 'AL', 'Albania', 'Republic of Albania', 'ALB', '008', 'yes', '355', '.al'),"
		+"(4, 'DZ', 'Algeria', 'People''s Democratic Republic of Algeria', 'DZA', '012', 'yes', '213', '.dz'),"
		+"(5, 'AS', 'American Samoa', 'American Samoa', 'ASM', '016', 'no', '1+684', '.as'),"
		+"(6, 'AD', 'Andorra', 'Principality of Andorra', 'AND', '020', 'yes', '376', '.ad'),"
		+"(7, 'AO', 'Angola', 'Republic of Angola', 'AGO', '024', 'yes', '244', '.ao'),"
		+"(8, 'AI', 'Anguilla', 'Anguilla', 'AIA', '660', 'no', '1+264', '.ai'),"
		+"(9, 'AQ', 'Antarctica', 'Antarctica', 'ATA', '010', 'no', '672', '.aq'),"
		+"(10, 'AG', 'Antigua and Barbuda', 'Antigua and Barbuda', 'ATG', '028', 'yes', '1+268', '.ag'),"
		+"(11, 'AR', 'Argentina', 'Argentine Republic', 'ARG', '032', 'yes', '54', '.ar'),"
		+"(12, 'AM', 'Armenia', 'Republic of Armenia', 'ARM', '051', 'yes', '374', '.am'),"
		+"(13, 'AW', 'Aruba', 'Aruba', 'ABW', '533', 'no', '297', '.aw'),"
		+"(14, 'AU', 'Australia', 'Commonwealth of Australia', 'AUS', '036', 'yes', '61', '.au'),"
		+"(15, 'AT', 'Austria', 'Republic of Austria', 'AUT', '040', 'yes', '43', '.at'),"
		+"(16, 'AZ', 'Azerbaijan', 'Republic of Azerbaijan', 'AZE', '031', 'yes', '994', '.az'),"
		+"(17, 'BS', 'Bahamas', 'Commonwealth of The Bahamas', 'BHS', '044', 'yes', '1+242', '.bs'),"
		+"(18, 'BH', 'Bahrain', 'Kingdom of Bahrain', 'BHR', '048', 'yes', '973', '.bh'),"
		+"(19, 'BD', 'Bangladesh', 'People''s Republic of Bangladesh', 'BGD', '050', 'yes', '880', '.bd'),"
		+"(20, 'BB', 'Barbados', 'Barbados', 'BRB', '052', 'yes', '1+246', '.bb'),"
		+"(21, 'BY', 'Belarus', 'Republic of Belarus', 'BLR', '112', 'yes', '375', '.by'),"
		+"(22, 'BE', 'Belgium', 'Kingdom of Belgium', 'BEL', '056', 'yes', '32', '.be'),"
		+"(23, 'BZ', 'Belize', 'Belize', 'BLZ', '084', 'yes', '501', '.bz'),"
		+"(24, 'BJ', 'Benin', 'Republic of Benin', 'BEN', '204', 'yes', '229', '.bj'),"
		+"(25, 'BM', 'Bermuda', 'Bermuda Islands', 'BMU', '060', 'no', '1+441', '.bm'),"
		+"(26, 'BT', 'Bhutan', 'Kingdom of Bhutan', 'BTN', '064', 'yes', '975', '.bt'),"
		+"(27, 'BO', 'Bolivia', 'Plurinational State of Bolivia', 'BOL', '068', 'yes', '591', '.bo'),"
		+"(28, 'BQ', 'Bonaire, Sint Eustatius and Saba', 'Bonaire, Sint Eustatius and Saba', 'BES', '535', 'no', '599', '.bq'),"
		+"(29, 'BA', 'Bosnia and Herzegovina', 'Bosnia and Herzegovina', 'BIH', '070', 'yes', '387', '.ba'),"
		+"(30, 'BW', 'Botswana', 'Republic of Botswana', 'BWA', '072', 'yes', '267', '.bw'),"
		+"(31, 'BV', 'Bouvet Island', 'Bouvet Island', 'BVT', '074', 'no', 'NONE', '.bv'),"
		+"(32, 'BR', 'Brazil', 'Federative Republic of Brazil', 'BRA', '076', 'yes', '55', '.br'),"
		+"(33, 'IO', 'British Indian Ocean Territory', 'British Indian Ocean Territory', 'IOT', '086', 'no', '246', '.io'),"
		+"(34, 'BN', 'Brunei', 'Brunei Darussalam', 'BRN', '096', 'yes', '673', '.bn'),"
		+"(35, 'BG', 'Bulgaria', 'Republic of Bulgaria', 'BGR', '100', 'yes', '359', '.bg'),"
		+"(36, 'BF', 'Burkina Faso', 'Burkina Faso', 'BFA', '854', 'yes', '226', '.bf'),"
		+"(37, 'BI', 'Burundi', 'Republic of Burundi', 'BDI', '108', 'yes', '257', '.bi'),"
		+"(38, 'KH', 'Cambodia', 'Kingdom of Cambodia', 'KHM', '116', 'yes', '855', '.kh'),"
		+"(39, 'CM', 'Cameroon', 'Republic of Cameroon', 'CMR', '120', 'yes', '237', '.cm'),"
		+"(40, 'CA', 'Canada', 'Canada', 'CAN', '124', 'yes', '1', '.ca'),"
		+"(41, 'CV', 'Cape Verde', 'Republic of Cape Verde', 'CPV', '132', 'yes', '238', '.cv'),"
		+"(42, 'KY', 'Cayman Islands', 'The Cayman Islands', 'CYM', '136', 'no', '1+345', '.ky'),"
		+"(43, 'CF', 'Central African Republic', 'Central African Republic', 'CAF', '140', 'yes', '236', '.cf'),"
		+"(44, 'TD', 'Chad', 'Republic of Chad', 'TCD', '148', 'yes', '235', '.td'),"
		+"(45, 'CL', 'Chile', 'Republic of Chile', 'CHL', '152', 'yes', '56', '.cl'),"
		+"(46, 'CN', 'China', 'People''s Republic of China', 'CHN', '156', 'yes', '86', '.cn'),"
		+"(47, 'CX', 'Christmas Island', 'Christmas Island', 'CXR', '162', 'no', '61', '.cx'),"
		+"(48, 'CC', 'Cocos (Keeling) Islands', 'Cocos (Keeling) Islands', 'CCK', '166', 'no', '61', '.cc'),"
		+"(49, 'CO', 'Colombia', 'Republic of Colombia', 'COL', '170', 'yes', '57', '.co'),"
		+"(50, 'KM', 'Comoros', 'Union of the Comoros', 'COM', '174', 'yes', '269', '.km'),"
		+"(51, 'CG', 'Congo', 'Republic of the Congo', 'COG', '178', 'yes', '242', '.cg'),"
		+"(52, 'CK', 'Cook Islands', 'Cook Islands', 'COK', '184', 'some', '682', '.ck'),"
		+"(53, 'CR', 'Costa Rica', 'Republic of Costa Rica', 'CRI', '188', 'yes', '506', '.cr'),"
		+"(54, 'CI', 'Cote d''ivoire (Ivory Coast)', 'Republic of C&ocirc;te D''Ivoire (Ivory Coast)', 'CIV', '384', 'yes', '225', '.ci'),"
		+"(55, 'HR', 'Croatia', 'Republic of Croatia', 'HRV', '191', 'yes', '385', '.hr'),"
		+"(56, 'CU', 'Cuba', 'Republic of Cuba', 'CUB', '192', 'yes', '53', '.cu'),"
		+"(57, 'CW', 'Curacao', 'Cura&ccedil;ao', 'CUW', '531', 'no', '599', '.cw'),"
		+"(58, 'CY', 'Cyprus', 'Republic of Cyprus', 'CYP', '196', 'yes', '357', '.cy'),"
		+"(59, 'CZ', 'Czech Republic', 'Czech Republic', 'CZE', '203', 'yes', '420', '.cz'),"
		+"(60, 'CD', 'Democratic Republic of the Congo', 'Democratic Republic of the Congo', 'COD', '180', 'yes', '243', '.cd'),"
		+"(61, 'DK', 'Denmark', 'Kingdom of Denmark', 'DNK', '208', 'yes', '45', '.dk'),"
		+"(62, 'DJ', 'Djibouti', 'Republic of Djibouti', 'DJI', '262', 'yes', '253', '.dj'),"
		+"(63, 'DM', 'Dominica', 'Commonwealth of Dominica', 'DMA', '212', 'yes', '1+767', '.dm'),"
		+"(64, 'DO', 'Dominican Republic', 'Dominican Republic', 'DOM', '214', 'yes', '1+809, 8', '.do'),"
		+"(65, 'EC', 'Ecuador', 'Republic of Ecuador', 'ECU', '218', 'yes', '593', '.ec'),"
		+"(66, 'EG', 'Egypt', 'Arab Republic of Egypt', 'EGY', '818', 'yes', '20', '.eg'),"
		+"(67, 'SV', 'El Salvador', 'Republic of El Salvador', 'SLV', '222', 'yes', '503', '.sv'),"
		+"(68, 'GQ', 'Equatorial Guinea', 'Republic of Equatorial Guinea', 'GNQ', '226', 'yes', '240', '.gq'),"
		+"(69, 'ER', 'Eritrea', 'State of Eritrea', 'ERI', '232', 'yes', '291', '.er'),"
		+"(70, 'EE', 'Estonia', 'Republic of Estonia', 'EST', '233', 'yes', '372', '.ee'),"
		+"(71, 'ET', 'Ethiopia', 'Federal Democratic Republic of Ethiopia', 'ETH', '231', 'yes', '251', '.et'),"
		+"(72, 'FK', 'Falkland Islands (Malvinas)', 'The Falkland Islands (Malvinas)', 'FLK', '238', 'no', '500', '.fk'),"
		+"(73, 'FO', 'Faroe Islands', 'The Faroe Islands', 'FRO', '234', 'no', '298', '.fo'),"
		+"(74, 'FJ', 'Fiji', 'Republic of Fiji', 'FJI', '242', 'yes', '679', '.fj'),"
		+"(75, 'FI', 'Finland', 'Republic of Finland', 'FIN', '246', 'yes', '358', '.fi'),"
		+"(76, 'FR', 'France', 'French Republic', 'FRA', '250', 'yes', '33', '.fr'),"
		+"(77, 'GF', 'French Guiana', 'French Guiana', 'GUF', '254', 'no', '594', '.gf'),"
		+"(78, 'PF', 'French Polynesia', 'French Polynesia', 'PYF', '258', 'no', '689', '.pf'),"
		+"(79, 'TF', 'French Southern Territories', 'French Southern Territories', 'ATF', '260', 'no', NULL, '.tf'),"
		+"(80, 'GA', 'Gabon', 'Gabonese Republic', 'GAB', '266', 'yes', '241', '.ga'),"
		+"(81, 'GM', 'Gambia', 'Republic of The Gambia', 'GMB', '270', 'yes', '220', '.gm'),"
		+"(82, 'GE', 'Georgia', 'Georgia', 'GEO', '268', 'yes', '995', '.ge'),"
		+"(83, 'DE', 'Germany', 'Federal Republic of Germany', 'DEU', '276', 'yes', '49', '.de'),"
		+"(84, 'GH', 'Ghana', 'Republic of Ghana', 'GHA', '288', 'yes', '233', '.gh'),"
		+"(85, 'GI', 'Gibraltar', 'Gibraltar', 'GIB', '292', 'no', '350', '.gi'),"
		+"(86, 'GR', 'Greece', 'Hellenic Republic', 'GRC', '300', 'yes', '30', '.gr'),"
		+"(87, 'GL', 'Greenland', 'Greenland', 'GRL', '304', 'no', '299', '.gl'),"
		+"(88, 'GD', 'Grenada', 'Grenada', 'GRD', '308', 'yes', '1+473', '.gd'),"
		+"(89, 'GP', 'Guadaloupe', 'Guadeloupe', 'GLP', '312', 'no', '590', '.gp'),"
		+"(90, 'GU', 'Guam', 'Guam', 'GUM', '316', 'no', '1+671', '.gu'),"
		+"(91, 'GT', 'Guatemala', 'Republic of Guatemala', 'GTM', '320', 'yes', '502', '.gt'),"
		+"(92, 'GG', 'Guernsey', 'Guernsey', 'GGY', '831', 'no', '44', '.gg'),"
		+"(93, 'GN', 'Guinea', 'Republic of Guinea', 'GIN', '324', 'yes', '224', '.gn'),"
		+"(94, 'GW', 'Guinea-Bissau', 'Republic of Guinea-Bissau', 'GNB', '624', 'yes', '245', '.gw'),"
		+"(95, 'GY', 'Guyana', 'Co-operative Republic of Guyana', 'GUY', '328', 'yes', '592', '.gy'),"
		+"(96, 'HT', 'Haiti', 'Republic of Haiti', 'HTI', '332', 'yes', '509', '.ht'),"
		+"(97, 'HM', 'Heard Island and McDonald Islands', 'Heard Island and McDonald Islands', 'HMD', '334', 'no', 'NONE', '.hm'),"
		+"(98, 'HN', 'Honduras', 'Republic of Honduras', 'HND', '340', 'yes', '504', '.hn'),"
		+"(99, 'HK', 'Hong Kong', 'Hong Kong', 'HKG', '344', 'no', '852', '.hk'),"
		+"(100, 'HU', 'Hungary', 'Hungary', 'HUN', '348', 'yes', '36', '.hu'),"
		+"(101, 'IS', 'Iceland', 'Republic of Iceland', 'ISL', '352', 'yes', '354', '.is'),"
		+"(102, 'IN', 'India', 'Republic of India', 'IND', '356', 'yes', '91', '.in'),"
		+"(103, 'ID', 'Indonesia', 'Republic of Indonesia', 'IDN', '360', 'yes', '62', '.id'),"
		+"(104, 'IR', 'Iran', 'Islamic Republic of Iran', 'IRN', '364', 'yes', '98', '.ir'),"
		+"(105, 'IQ', 'Iraq', 'Republic of Iraq', 'IRQ', '368', 'yes', '964', '.iq'),"
		+"(106, 'IE', 'Ireland', 'Ireland', 'IRL', '372', 'yes', '353', '.ie'),"
		+"(107, 'IM', 'Isle of Man', 'Isle of Man', 'IMN', '833', 'no', '44', '.im'),"
		+"(108, 'IL', 'Israel', 'State of Israel', 'ISR', '376', 'yes', '972', '.il'),"
		+"(109, 'IT', 'Italy', 'Italian Republic', 'ITA', '380', 'yes', '39', '.it'),"
		+"(110, 'JM', 'Jamaica', 'Jamaica', 'JAM', '388', 'yes', '1+876', '.jm'),"
		+"(111, 'JP', 'Japan', 'Japan', 'JPN', '392', 'yes', '81', '.jp'),"
		+"(112, 'JE', 'Jersey', 'The Bailiwick of Jersey', 'JEY', '832', 'no', '44', '.je'),"
		+"(113, 'JO', 'Jordan', 'Hashemite Kingdom of Jordan', 'JOR', '400', 'yes', '962', '.jo'),"
		+"(114, 'KZ', 'Kazakhstan', 'Republic of Kazakhstan', 'KAZ', '398', 'yes', '7', '.kz'),"
		+"(115, 'KE', 'Kenya', 'Republic of Kenya', 'KEN', '404', 'yes', '254', '.ke'),"
		+"(116, 'KI', 'Kiribati', 'Republic of Kiribati', 'KIR', '296', 'yes', '686', '.ki'),"
		+"(117, 'XK', 'Kosovo', 'Republic of Kosovo', '---', '---', 'some', '381', ''),"
		+"(118, 'KW', 'Kuwait', 'State of Kuwait', 'KWT', '414', 'yes', '965', '.kw'),"
		+"(119, 'KG', 'Kyrgyzstan', 'Kyrgyz Republic', 'KGZ', '417', 'yes', '996', '.kg'),"
		+"(120, 'LA', 'Laos', 'Lao People''s Democratic Republic', 'LAO', '418', 'yes', '856', '.la'),"
		+"(121, 'LV', 'Latvia', 'Republic of Latvia', 'LVA', '428', 'yes', '371', '.lv'),"
		+"(122, 'LB', 'Lebanon', 'Republic of Lebanon', 'LBN', '422', 'yes', '961', '.lb'),"
		+"(123, 'LS', 'Lesotho', 'Kingdom of Lesotho', 'LSO', '426', 'yes', '266', '.ls'),"
		+"(124, 'LR', 'Liberia', 'Republic of Liberia', 'LBR', '430', 'yes', '231', '.lr'),"
		+"(125, 'LY', 'Libya', 'Libya', 'LBY', '434', 'yes', '218', '.ly'),"
		+"(126, 'LI', 'Liechtenstein', 'Principality of Liechtenstein', 'LIE', '438', 'yes', '423', '.li'),"
		+"(127, 'LT', 'Lithuania', 'Republic of Lithuania', 'LTU', '440', 'yes', '370', '.lt'),"
		+"(128, 'LU', 'Luxembourg', 'Grand Duchy of Luxembourg', 'LUX', '442', 'yes', '352', '.lu'),"
		+"(129, 'MO', 'Macao', 'The Macao Special Administrative Region', 'MAC', '446', 'no', '853', '.mo'),"
		+"(130, 'MK', 'Macedonia', 'The Former Yugoslav Republic of Macedonia', 'MKD', '807', 'yes', '389', '.mk'),"
		+"(131, 'MG', 'Madagascar', 'Republic of Madagascar', 'MDG', '450', 'yes', '261', '.mg'),"
		+"(132, 'MW', 'Malawi', 'Republic of Malawi', 'MWI', '454', 'yes', '265', '.mw'),"
		+"(133, 'MY', 'Malaysia', 'Malaysia', 'MYS', '458', 'yes', '60', '.my'),"
		+"(134, 'MV', 'Maldives', 'Republic of Maldives', 'MDV', '462', 'yes', '960', '.mv'),"
		+"(135, 'ML', 'Mali', 'Republic of Mali', 'MLI', '466', 'yes', '223', '.ml'),"
		+"(136, 'MT', 'Malta', 'Republic of Malta', 'MLT', '470', 'yes', '356', '.mt'),"
		+"(137, 'MH', 'Marshall Islands', 'Republic of the Marshall Islands', 'MHL', '584', 'yes', '692', '.mh'),"
		+"(138, 'MQ', 'Martinique', 'Martinique', 'MTQ', '474', 'no', '596', '.mq'),"
		+"(139, 'MR', 'Mauritania', 'Islamic Republic of Mauritania', 'MRT', '478', 'yes', '222', '.mr'),"
		+"(140, 'MU', 'Mauritius', 'Republic of Mauritius', 'MUS', '480', 'yes', '230', '.mu'),"
		+"(141, 'YT', 'Mayotte', 'Mayotte', 'MYT', '175', 'no', '262', '.yt'),"
		+"(142, 'MX', 'Mexico', 'United Mexican States', 'MEX', '484', 'yes', '52', '.mx'),"
		+"(143, 'FM', 'Micronesia', 'Federated States of Micronesia', 'FSM', '583', 'yes', '691', '.fm'),"
		+"(144, 'MD', 'Moldava', 'Republic of Moldova', 'MDA', '498', 'yes', '373', '.md'),"
		+"(145, 'MC', 'Monaco', 'Principality of Monaco', 'MCO', '492', 'yes', '377', '.mc'),"
		+"(146, 'MN', 'Mongolia', 'Mongolia', 'MNG', '496', 'yes', '976', '.mn'),"
		+"(147, 'ME', 'Montenegro', 'Montenegro', 'MNE', '499', 'yes', '382', '.me'),"
		+"(148, 'MS', 'Montserrat', 'Montserrat', 'MSR', '500', 'no', '1+664', '.ms'),"
		+"(149, 'MA', 'Morocco', 'Kingdom of Morocco', 'MAR', '504', 'yes', '212', '.ma'),"
		+"(150, 'MZ', 'Mozambique', 'Republic of Mozambique', 'MOZ', '508', 'yes', '258', '.mz'),"
		+"(151, 'MM', 'Myanmar (Burma)', 'Republic of the Union of Myanmar', 'MMR', '104', 'yes', '95', '.mm'),"
		+"(152, 'NA', 'Namibia', 'Republic of Namibia', 'NAM', '516', 'yes', '264', '.na'),"
		+"(153, 'NR', 'Nauru', 'Republic of Nauru', 'NRU', '520', 'yes', '674', '.nr'),"
		+"(154, 'NP', 'Nepal', 'Federal Democratic Republic of Nepal', 'NPL', '524', 'yes', '977', '.np'),"
		+"(155, 'NL', 'Netherlands', 'Kingdom of the Netherlands', 'NLD', '528', 'yes', '31', '.nl'),"
		+"(156, 'NC', 'New Caledonia', 'New Caledonia', 'NCL', '540', 'no', '687', '.nc'),"
		+"(157, 'NZ', 'New Zealand', 'New Zealand', 'NZL', '554', 'yes', '64', '.nz'),"
		+"(158, 'NI', 'Nicaragua', 'Republic of Nicaragua', 'NIC', '558', 'yes', '505', '.ni'),"
		+"(159, 'NE', 'Niger', 'Republic of Niger', 'NER', '562', 'yes', '227', '.ne'),"
		+"(160, 'NG', 'Nigeria', 'Federal Republic of Nigeria', 'NGA', '566', 'yes', '234', '.ng'),"
		+"(161, 'NU', 'Niue', 'Niue', 'NIU', '570', 'some', '683', '.nu'),"
		+"(162, 'NF', 'Norfolk Island', 'Norfolk Island', 'NFK', '574', 'no', '672', '.nf'),"
		+"(163, 'KP', 'North Korea', 'Democratic People''s Republic of Korea', 'PRK', '408', 'yes', '850', '.kp'),"
		+"(164, 'MP', 'Northern Mariana Islands', 'Northern Mariana Islands', 'MNP', '580', 'no', '1+670', '.mp'),"
		+"(165, 'NO', 'Norway', 'Kingdom of Norway', 'NOR', '578', 'yes', '47', '.no'),"
		+"(166, 'OM', 'Oman', 'Sultanate of Oman', 'OMN', '512', 'yes', '968', '.om'),"
		+"(167, 'PK', 'Pakistan', 'Islamic Republic of Pakistan', 'PAK', '586', 'yes', '92', '.pk'),"
		+"(168, 'PW', 'Palau', 'Republic of Palau', 'PLW', '585', 'yes', '680', '.pw'),"
		+"(169, 'PS', 'Palestine', 'State of Palestine (or Occupied Palestinian Territory)', 'PSE', '275', 'some', '970', '.ps'),"
		+"(170, 'PA', 'Panama', 'Republic of Panama', 'PAN', '591', 'yes', '507', '.pa'),"
		+"(171, 'PG', 'Papua New Guinea', 'Independent State of Papua New Guinea', 'PNG', '598', 'yes', '675', '.pg'),"
		+"(172, 'PY', 'Paraguay', 'Republic of Paraguay', 'PRY', '600', 'yes', '595', '.py'),"
		+"(173, 'PE', 'Peru', 'Republic of Peru', 'PER', '604', 'yes', '51', '.pe'),"
		+"(174, 'PH', 'Phillipines', 'Republic of the Philippines', 'PHL', '608', 'yes', '63', '.ph'),"
		+"(175, 'PN', 'Pitcairn', 'Pitcairn', 'PCN', '612', 'no', 'NONE', '.pn'),"
		+"(176, 'PL', 'Poland', 'Republic of Poland', 'POL', '616', 'yes', '48', '.pl'),"
		+"(177, 'PT', 'Portugal', 'Portuguese Republic', 'PRT', '620', 'yes', '351', '.pt'),"
		+"(178, 'PR', 'Puerto Rico', 'Commonwealth of Puerto Rico', 'PRI', '630', 'no', '1+939', '.pr'),"
		+"(179, 'QA', 'Qatar', 'State of Qatar', 'QAT', '634', 'yes', '974', '.qa'),"
		+"(180, 'RE', 'Reunion', 'R&eacute;union', 'REU', '638', 'no', '262', '.re'),"
		+"(181, 'RO', 'Romania', 'Romania', 'ROU', '642', 'yes', '40', '.ro'),"
		+"(182, 'RU', 'Russia', 'Russian Federation', 'RUS', '643', 'yes', '7', '.ru'),"
		+"(183, 'RW', 'Rwanda', 'Republic of Rwanda', 'RWA', '646', 'yes', '250', '.rw'),"
		+"(184, 'BL', 'Saint Barthelemy', 'Saint Barth&eacute;lemy', 'BLM', '652', 'no', '590', '.bl'),"
		+"(185, 'SH', 'Saint Helena', 'Saint Helena, Ascension and Tristan da Cunha', 'SHN', '654', 'no', '290', '.sh'),"
		+"(186, 'KN', 'Saint Kitts and Nevis', 'Federation of Saint Christopher and Nevis', 'KNA', '659', 'yes', '1+869', '.kn'),"
		+"(187, 'LC', 'Saint Lucia', 'Saint Lucia', 'LCA', '662', 'yes', '1+758', '.lc'),"
		+"(188, 'MF', 'Saint Martin', 'Saint Martin', 'MAF', '663', 'no', '590', '.mf'),"
		+"(189, 'PM', 'Saint Pierre and Miquelon', 'Saint Pierre and Miquelon', 'SPM', '666', 'no', '508', '.pm'),"
		+"(190, 'VC', 'Saint Vincent and the Grenadines', 'Saint Vincent and the Grenadines', 'VCT', '670', 'yes', '1+784', '.vc'),"
		+"(191, 'WS', 'Samoa', 'Independent State of Samoa', 'WSM', '882', 'yes', '685', '.ws'),"
		+"(192, 'SM', 'San Marino', 'Republic of San Marino', 'SMR', '674', 'yes', '378', '.sm'),"
		+"(193, 'ST', 'Sao Tome and Principe', 'Democratic Republic of S&atilde;o Tom&eacute; and Pr&iacute;ncipe', 'STP', '678', 'yes', '239', '.st'),"
		+"(194, 'SA', 'Saudi Arabia', 'Kingdom of Saudi Arabia', 'SAU', '682', 'yes', '966', '.sa'),"
		+"(195, 'SN', 'Senegal', 'Republic of Senegal', 'SEN', '686', 'yes', '221', '.sn'),"
		+"(196, 'RS', 'Serbia', 'Republic of Serbia', 'SRB', '688', 'yes', '381', '.rs'),"
		+"(197, 'SC', 'Seychelles', 'Republic of Seychelles', 'SYC', '690', 'yes', '248', '.sc'),"
		+"(198, 'SL', 'Sierra Leone', 'Republic of Sierra Leone', 'SLE', '694', 'yes', '232', '.sl'),"
		+"(199, 'SG', 'Singapore', 'Republic of Singapore', 'SGP', '702', 'yes', '65', '.sg'),"
		+"(200, 'SX', 'Sint Maarten', 'Sint Maarten', 'SXM', '534', 'no', '1+721', '.sx'),"
		+"(201, 'SK', 'Slovakia', 'Slovak Republic', 'SVK', '703', 'yes', '421', '.sk'),"
		+"(202, 'SI', 'Slovenia', 'Republic of Slovenia', 'SVN', '705', 'yes', '386', '.si'),"
		+"(203, 'SB', 'Solomon Islands', 'Solomon Islands', 'SLB', '090', 'yes', '677', '.sb'),"
		+"(204, 'SO', 'Somalia', 'Somali Republic', 'SOM', '706', 'yes', '252', '.so'),"
		+"(205, 'ZA', 'South Africa', 'Republic of South Africa', 'ZAF', '710', 'yes', '27', '.za'),"
		+"(206, 'GS', 'South Georgia and the South Sandwich Islands', 'South Georgia and the South Sandwich Islands', 'SGS', '239', 'no', '500', '.gs'),"
		+"(207, 'KR', 'South Korea', 'Republic of Korea', 'KOR', '410', 'yes', '82', '.kr'),"
		+"(208, 'SS', 'South Sudan', 'Republic of South Sudan', 'SSD', '728', 'yes', '211', '.ss'),"
		+"(209, 'ES', 'Spain', 'Kingdom of Spain', 'ESP', '724', 'yes', '34', '.es'),"
		+"(210, 'LK', 'Sri Lanka', 'Democratic Socialist Republic of Sri Lanka', 'LKA', '144', 'yes', '94', '.lk'),"
		+"(211, 'SD', 'Sudan', 'Republic of the Sudan', 'SDN', '729', 'yes', '249', '.sd'),"
		+"(212, 'SR', 'Suriname', 'Republic of Suriname', 'SUR', '740', 'yes', '597', '.sr'),"
		+"(213, 'SJ', 'Svalbard and Jan Mayen', 'Svalbard and Jan Mayen', 'SJM', '744', 'no', '47', '.sj'),"
		+"(214, 'SZ', 'Swaziland', 'Kingdom of Swaziland', 'SWZ', '748', 'yes', '268', '.sz'),"
		+"(215, 'SE', 'Sweden', 'Kingdom of Sweden', 'SWE', '752', 'yes', '46', '.se'),"
		+"(216, 'CH', 'Switzerland', 'Swiss Confederation', 'CHE', '756', 'yes', '41', '.ch'),"
		+"(217, 'SY', 'Syria', 'Syrian Arab Republic', 'SYR', '760', 'yes', '963', '.sy'),"
		+"(218, 'TW', 'Taiwan', 'Republic of China (Taiwan)', 'TWN', '158', 'former', '886', '.tw'),"
		+"(219, 'TJ', 'Tajikistan', 'Republic of Tajikistan', 'TJK', '762', 'yes', '992', '.tj'),"
		+"(220, 'TZ', 'Tanzania', 'United Republic of Tanzania', 'TZA', '834', 'yes', '255', '.tz'),"
		+"(221, 'TH', 'Thailand', 'Kingdom of Thailand', 'THA', '764', 'yes', '66', '.th'),"
		+"(222, 'TL', 'Timor-Leste (East Timor)', 'Democratic Republic of Timor-Leste', 'TLS', '626', 'yes', '670', '.tl'),"
		+"(223, 'TG', 'Togo', 'Togolese Republic', 'TGO', '768', 'yes', '228', '.tg'),"
		+"(224, 'TK', 'Tokelau', 'Tokelau', 'TKL', '772', 'no', '690', '.tk'),"
		+"(225, 'TO', 'Tonga', 'Kingdom of Tonga', 'TON', '776', 'yes', '676', '.to'),"
		+"(226, 'TT', 'Trinidad and Tobago', 'Republic of Trinidad and Tobago', 'TTO', '780', 'yes', '1+868', '.tt'),"
		+"(227, 'TN', 'Tunisia', 'Republic of Tunisia', 'TUN', '788', 'yes', '216', '.tn'),"
		+"(228, 'TR', 'Turkey', 'Republic of Turkey', 'TUR', '792', 'yes', '90', '.tr'),"
		+"(229, 'TM', 'Turkmenistan', 'Turkmenistan', 'TKM', '795', 'yes', '993', '.tm'),"
		+"(230, 'TC', 'Turks and Caicos Islands', 'Turks and Caicos Islands', 'TCA', '796', 'no', '1+649', '.tc'),"
		+"(231, 'TV', 'Tuvalu', 'Tuvalu', 'TUV', '798', 'yes', '688', '.tv'),"
		+"(232, 'UG', 'Uganda', 'Republic of Uganda', 'UGA', '800', 'yes', '256', '.ug'),"
		+"(233, 'UA', 'Ukraine', 'Ukraine', 'UKR', '804', 'yes', '380', '.ua'),"
		+"(234, 'AE', 'United Arab Emirates', 'United Arab Emirates', 'ARE', '784', 'yes', '971', '.ae'),"
		+"(235, 'GB', 'United Kingdom', 'United Kingdom of Great Britain and Nothern Ireland', 'GBR', '826', 'yes', '44', '.uk'),"
		+"(236, 'US', 'United States', 'United States of America', 'USA', '840', 'yes', '1', '.us'),"
		+"(237, 'UM', 'United States Minor Outlying Islands', 'United States Minor Outlying Islands', 'UMI', '581', 'no', 'NONE', 'NONE'),"
		+"(238, 'UY', 'Uruguay', 'Eastern Republic of Uruguay', 'URY', '858', 'yes', '598', '.uy'),"
		+"(239, 'UZ', 'Uzbekistan', 'Republic of Uzbekistan', 'UZB', '860', 'yes', '998', '.uz'),"
		+"(240, 'VU', 'Vanuatu', 'Republic of Vanuatu', 'VUT', '548', 'yes', '678', '.vu'),"
		+"(241, 'VA', 'Vatican City', 'State of the Vatican City', 'VAT', '336', 'no', '39', '.va'),"
		+"(242, 'VE', 'Venezuela', 'Bolivarian Republic of Venezuela', 'VEN', '862', 'yes', '58', '.ve'),"
		+"(243, 'VN', 'Vietnam', 'Socialist Republic of Vietnam', 'VNM', '704', 'yes', '84', '.vn'),"
		+"(244, 'VG', 'Virgin Islands, British', 'British Virgin Islands', 'VGB', '092', 'no', '1+284', '.vg'),"
		+"(245, 'VI', 'Virgin Islands, US', 'Virgin Islands of the United States', 'VIR', '850', 'no', '1+340', '.vi'),"
		+"(246, 'WF', 'Wallis and Futuna', 'Wallis and Futuna', 'WLF', '876', 'no', '681', '.wf'),"
		+"(247, 'EH', 'Western Sahara', 'Western Sahara', 'ESH', '732', 'no', '212', '.eh'),"
		+"(248, 'YE', 'Yemen', 'Republic of Yemen', 'YEM', '887', 'yes', '967', '.ye'),"
		+"(249, 'ZM', 'Zambia', 'Republic of Zambia', 'ZMB', '894', 'yes', '260', '.zm'),"
		+"(250, 'ZW', 'Zimbabwe', 'Republic of Zimbabwe', 'ZWE', '716', 'yes', '263', '.zw');";
		// Every piece of this concatenation is a string literal, so Java folds it into one
		// compile-time constant. Each call therefore returns the same String object, and nothing
		// is rebuilt at run time.
		return list;
	}

	/**
	 * Builds the read query for the Country mapping and returns it as a StringBuilder so callers
	 * can extend it in place. Each call creates a new builder, so text one caller appends never
	 * leaks into another caller's query.
	 */
	public static StringBuilder select(){
		 // Produces "SELECT _id,short_name,iso2 FROM tb_countries", which has no trailing space,
		 // no WHERE and no ORDER BY. A caller adding a clause must start it with a space, as in
		 // .append(" WHERE iso2 = ?"). Without the space the table name and keyword run together
		 // into invalid SQL. The three selected columns are exactly the ones cursor looks up.
		 return new StringBuilder(
		            "SELECT ").append(_ID)           .append(",")
		            .append(CL_SHORT_NAME)           .append(",")
		            .append(CL_ISO2)
		            .append(" FROM ").append(TABLE_NAME);
	}


	  /**
	   * Maps the row the cursor currently points at into a Country and leaves the cursor where it
	   * is. The caller must already have moved it onto a row, for example with moveToNext, and is
	   * responsible for iterating and closing it. Columns are found by name, so the column order
	   * in the query does not matter, only that all three are present.
	   */
	  public static Country cursor(Cursor cursor){

	         // getColumnIndexOrThrow throws IllegalArgumentException when a name is missing from
	         // the result set. A query that left out, say, iso2 fails here rather than handing
	         // back a wrong value. The indexes are looked up again on every call. The constructor
	         // receives the values in the order id, short name, ISO2, so swapping the two
	         // getString lines would silently exchange the name and the code.
	         return new Country( cursor.getInt (cursor.getColumnIndexOrThrow(_ID)),
	                                   cursor.getString(cursor.getColumnIndexOrThrow(CL_SHORT_NAME)),
	                                   cursor.getString(cursor.getColumnIndexOrThrow(CL_ISO2))
	                );

	     }

     /**
      * Returns the index statements as an array so a caller can execute each entry in turn. It
      * currently holds exactly one statement. The table must exist before these run, so they come
      * after createTableScript.
      */
     public static String[] createIndex() {                   		 
        	 // Concatenates to "CREATE INDEX INDCF010 ON tb_countries(_id);". It has no IF NOT
        	 // EXISTS, so running it when an index with this name already exists raises an SQL
        	 // error. Index names share one namespace across the whole SQLite database, so
        	 // INDCF010 must not be reused for any other table.
        	 return new String [] {"CREATE INDEX INDCF010 ON " +TABLE_NAME + "("+_ID +");"};
     }

}
