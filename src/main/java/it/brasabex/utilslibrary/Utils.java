package it.brasabex.utilslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import it.brasabex.utilslibrary.interfaces.IFilter;
import it.brasabex.utilslibrary.interfaces.IString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helpers the app computes with: preferences, amount formatting and parsing, text fitting for
 * printers and displays, files, network checks and the device id.
 */
public class Utils {

    private static final String PREF_DEVICE_ID = "utils_device_id";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    private static final int[] CF_ODD = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

    // ---- preferences

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void SavePreference(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void SavePreference(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void SavePreference(String key, long value, Context context) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void SavePreference(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** Decimals are kept as a float, and "double" loads give a Float back. */
    public static void SavePreference(String key, double value, Context context) {
        preferences(context).edit().putFloat(key, (float) value).apply();
    }

    /** As below, with 0, 0L, 0f, false or "" as the default. */
    public static Object LoadPreferences(String key, Context context, String type) {
        return LoadPreferences(key, context, type, null);
    }

    /**
     * The saved value of key as type ("String"/"string", "int", "long", "double" (a Float),
     * "boolean"/"Boolean"), or defaultValue when none is saved. A number saved as another width
     * is converted.
     */
    public static Object LoadPreferences(String key, Context context, String type, Object defaultValue) {
        Object value = preferences(context).getAll().get(key);
        if (value == null)
            value = defaultValue;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : 0;
            case "long":
                return value instanceof Number ? ((Number) value).longValue() : 0L;
            case "double":
            case "float":
                return value instanceof Number ? ((Number) value).floatValue() : 0f;
            case "boolean":
                return value instanceof Boolean ? value : Boolean.FALSE;
            default:
                return value == null ? "" : String.valueOf(value);
        }
    }

    // ---- amounts and numbers

    /** Two decimals, half up, with a dot: 29.5 gives "29.50". */
    public static String decimalFormat(double value) {
        return scaled(value, 2);
    }

    /** Three decimals, half up, with a dot: 2.5 gives "2.500". */
    public static String threeDecimalFormat(double value) {
        return scaled(value, 3);
    }

    /**
     * A percentage with at most two decimals and no trailing zeros: 10.0 gives "10", 12.5 "12.5".
     * NaN and infinities come back as Java writes them ("NaN", e.g. a progress of 0 over 0).
     */
    public static String formattaSconto(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String scaled(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** a - b rounded half up to two decimals, e.g. 50.00 - 20.50 = 29.50. */
    public static double substract(double a, double b) {
        return substract(a, b, 2);
    }

    public static double substract(double a, double b, int scale) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** The number in s (a comma counts as the decimal point); null or blank gives 0. */
    public static double zeroIfNullOrEmpty(String s) {
        if (s == null || s.trim().isEmpty())
            return 0;
        return Double.parseDouble(s.trim().replace(",", "."));
    }

    /** The whole number in s; null or blank gives 0, "3.0" gives 3. */
    public static int zeroIfNullOrEmptyToInt(String s) {
        if (s == null || s.trim().isEmpty())
            return 0;
        String t = s.trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return (int) zeroIfNullOrEmpty(t);
        }
    }

    /**
     * As zeroIfNullOrEmpty after clearing the text of everything but digits, sign and decimal
     * separator, so "€ 12,50" gives 12.5; text with no number gives 0.
     */
    public static double zeroIfNullOrEmptyWClear(String s) {
        String t = clearNumber(s);
        try {
            return zeroIfNullOrEmpty(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int zeroIfNullOrEmptyToIntWClear(String s) {
        return (int) zeroIfNullOrEmptyWClear(s);
    }

    private static String clearNumber(String s) {
        if (s == null) return "";
        String t = s.replaceAll("[^0-9,.\\-]", "").replace(",", ".");
        int minus = t.lastIndexOf('-');
        if (minus > 0) t = t.substring(0, minus).replace("-", "") + t.substring(minus + 1);
        return t;
    }

    /** Scale weight in grams to kilograms as text: "01250" gives "01.250". */
    public static String waageToPeso(String grams) {
        String t = grams.trim();
        while (t.length() < 4) t = "0" + t;
        return t.substring(0, t.length() - 3) + "." + t.substring(t.length() - 3);
    }

    // ---- text

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** At most len characters of s from the start; null gives "". */
    public static String substring(String s, int len) {
        if (s == null) return "";
        return s.length() <= len ? s : s.substring(0, Math.max(0, len));
    }

    /** The characters from start to end, cut to what s holds. */
    public static String substring(String s, int start, int end) {
        if (s == null) return "";
        int from = Math.max(0, Math.min(start, s.length()));
        int to = Math.max(from, Math.min(end, s.length()));
        return s.substring(from, to);
    }

    /** s centred in size characters; longer text comes back unchanged. */
    public static String centerString(String s, int size) {
        if (s == null) s = "";
        if (s.length() >= size) return s;
        int left = (size - s.length()) / 2;
        return repeat(' ', left) + s + repeat(' ', size - s.length() - left);
    }

    /** s aligned right in size characters. */
    public static String rightString(String s, int size) {
        return addCharFirst(s == null ? "" : s, size, ' ');
    }

    /** Alignment 1 centres, 2 aligns right, anything else aligns left. */
    public static String alignString(String s, int size, int alignment) {
        if (alignment == 1) return centerString(s, size);
        if (alignment == 2) return rightString(s, size);
        return addCharEnd(s == null ? "" : s, size, ' ');
    }

    /** s padded on the left with c up to len characters: ("27", 4, '0') gives "0027". */
    public static String addCharFirst(String s, int len, char c) {
        return s.length() >= len ? s : repeat(c, len - s.length()) + s;
    }

    public static String addCharEnd(String s, int len, char c) {
        return s.length() >= len ? s : s + repeat(c, len - s.length());
    }

    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(c);
        return b.toString();
    }

    /** Consecutive pieces of size characters, the last one shorter. */
    public static String[] SplitStringIntoArrayFixedLength(String s, int size) {
        if (s == null || s.isEmpty() || size <= 0) return new String[0];
        String[] out = new String[(s.length() + size - 1) / size];
        for (int i = 0; i < out.length; i++)
            out[i] = s.substring(i * size, Math.min(s.length(), (i + 1) * size));
        return out;
    }

    /** Lines of at most size characters broken between words; a longer word is cut. */
    public static String[] splitRowBySizeAndWord(String s, int size) {
        ArrayList<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String word : (s == null ? "" : s).trim().split("\\s+")) {
            while (word.length() > size && size > 0) {
                if (row.length() > 0) {
                    rows.add(row.toString());
                    row.setLength(0);
                }
                rows.add(word.substring(0, size));
                word = word.substring(size);
            }
            if (word.isEmpty()) continue;
            if (row.length() > 0 && row.length() + 1 + word.length() > size) {
                rows.add(row.toString());
                row.setLength(0);
            }
            if (row.length() > 0) row.append(' ');
            row.append(word);
        }
        if (row.length() > 0 || rows.isEmpty()) rows.add(row.toString());
        return rows.toArray(new String[0]);
    }

    /** s with its first and last characters kept and the rest as '*'. */
    public static String maskMiddle(String s, int first, int last) {
        if (s == null || s.length() <= first + last) return s;
        return s.substring(0, first) + repeat('*', s.length() - first - last) + s.substring(s.length() - last);
    }

    public static String replaceChar(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    /** Dots and commas removed, as a barcode reader may add them. */
    public static String replaceDotAndComma(String s) {
        return s == null ? null : s.replace(".", "").replace(",", "");
    }

    /** A comma decimal separator turned into a dot. */
    public static String replaceComma(String s) {
        return s == null ? null : s.replace(",", ".");
    }

    /** Accents dropped and anything outside printable ASCII removed: "Caffè" gives "Caffe". */
    public static String fixString(String s) {
        if (s == null) return "";
        String t = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return t.replaceAll("[^\\x20-\\x7E]", "");
    }

    /** Accented letters written with an apostrophe, as Italian printers do: "Perché" gives "Perche'". */
    public static String fixStringAndAccents(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            b.append(base);
            if (!base.equals(String.valueOf(c)) && "aeiouAEIOU".contains(base)) b.append('\'');
        }
        return fixString(b.toString());
    }

    /** Text a fiscal printer accepts: accents as apostrophes, the euro sign as "EUR", ASCII only. */
    public static String fixStringSf20(String s) {
        return s == null ? "" : fixStringAndAccents(s.replace("€", "EUR"));
    }

    /** Characters that cannot stand in a file name turned into "_". */
    public static String fixFileName(String s) {
        return s == null ? "" : s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** The items joined by separator, each turned to text by mapper. */
    public static <T> String joinString(String separator, List<T> items, IString<T> mapper) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (T item : items) {
            if (!first) b.append(separator);
            first = false;
            b.append(mapper.mapto(item));
        }
        return b.toString();
    }

    public static <T> String joinString(String separator, T[] items, IString<T> mapper) {
        return joinString(separator, Arrays.asList(items), mapper);
    }

    public static String base64Encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String Base64Decode(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    public static String md5FromString(String s) {
        return hex(md5().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5FileCheck(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = md5();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) md.update(buffer, 0, n);
            return hex(md.digest());
        } catch (IOException e) {
            return "";
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    // ---- validation

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** True for a real dd/MM/yyyy date. */
    public static boolean validateData(String date) {
        if (date == null || !date.trim().matches("\\d{2}/\\d{2}/\\d{4}")) return false;
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
        f.setLenient(false);
        try {
            f.parse(date.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "" for a valid Italian tax code (16 characters with its check letter), else the error. */
    public static String ValidateCodiceFiscale(String cf) {
        String s = cf == null ? "" : cf.trim().toUpperCase(Locale.ROOT);
        if (s.isEmpty()) return "Il codice fiscale è vuoto";
        if (s.length() != 16) return "Il codice fiscale deve essere di 16 caratteri";
        if (!s.matches("[A-Z0-9]{16}")) return "Il codice fiscale contiene caratteri non validi";
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            char c = s.charAt(i);
            int v = Character.isDigit(c) ? c - '0' : c - 'A';
            sum += (i % 2 == 0) ? CF_ODD[v] : v;
        }
        if (s.charAt(15) != (char) ('A' + sum % 26)) return "Il codice fiscale non è corretto";
        return "";
    }

    /** "" for a valid Italian VAT number (11 digits with its check digit), else the error. */
    public static String ValidatePIVA(String piva) {
        String s = piva == null ? "" : piva.trim();
        if (s.isEmpty()) return "La partita IVA è vuota";
        if (!s.matches("\\d{11}")) return "La partita IVA deve essere di 11 cifre";
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            int d = s.charAt(i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        if ((10 - sum % 10) % 10 != s.charAt(10) - '0') return "La partita IVA non è corretta";
        return "";
    }

    /** The game code, the first four digits, of a scratch-card barcode; null when not all digits. */
    public static String getCodiceProdottoFromBarcodeGrattaVinci(String barcode) {
        if (barcode == null || !barcode.trim().matches("\\d{16,}")) return null;
        return barcode.trim().substring(0, 4);
    }

    // ---- lists

    /** Index of the first item that matches, or -1. */
    public static <T> int findItem(List<T> items, IFilter<T> filter) {
        for (int i = 0; i < items.size(); i++)
            if (filter.compareTo(items.get(i))) return i;
        return -1;
    }

    public static <T> int findItem(T[] items, IFilter<T> filter) {
        for (int i = 0; i < items.length; i++)
            if (filter.compareTo(items[i])) return i;
        return -1;
    }

    /** A new list with the items that match. */
    public static <T> ArrayList<T> filterItems(List<T> items, IFilter<T> filter) {
        ArrayList<T> out = new ArrayList<>();
        for (T item : items)
            if (filter.compareTo(item)) out.add(item);
        return out;
    }

    // ---- files

    public static void copyFile(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /** The directory and all it holds; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null)
            for (File f : children) {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        return dir.delete() || !dir.exists();
    }

    public static String readJSONFileContent(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "{}";
        }
    }

    /** Free megabytes on the storage the app writes its files to. */
    public static long getFreeSpaceMB() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024L * 1024L);
    }

    // ---- screen

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // ---- network and device

    /** True when the device has an active, connected network. */
    public static boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when Android reports that the active network reaches the internet (a validated
     * network), asked through the process's application, as callers pass no context.
     */
    public static boolean internetAvailability() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Exception e) {
            return false;
        }
    }

    /** The device's first non-loopback address (IPv4 only when useIPv4), or "". */
    public static String getIPAddress(boolean useIPv4) {
        List<InetAddress> list = addresses(useIPv4);
        if (list.isEmpty()) return "";
        String host = list.get(0).getHostAddress();
        int zone = host.indexOf('%');
        return zone < 0 ? host : host.substring(0, zone);
    }

    private static List<InetAddress> addresses(boolean ipv4Only) {
        ArrayList<InetAddress> out = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (!a.isLoopbackAddress() && (!ipv4Only || a instanceof Inet4Address)) out.add(a);
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** True when the host at ip answers within three seconds. */
    public static boolean isConnectedToThisServer(String ip) {
        try {
            return InetAddress.getByName(ip).isReachable(3000);
        } catch (IOException e) {
            return false;
        }
    }

    /** The device's ANDROID_ID, or an id made once for this install when the system has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty())
            return id;
        SharedPreferences p = preferences(context);
        id = p.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            p.edit().putString(PREF_DEVICE_ID, id).commit();
        }
        return id;
    }
}
