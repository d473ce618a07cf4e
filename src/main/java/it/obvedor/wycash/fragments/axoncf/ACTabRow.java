/*
 * Shows and edits a block of printed text rows for an Axon device, each with text, style and
 * alignment: six rows for PIE, nine for any other op type. The caller runs the device read with
 * the IAxonRead returned by launchLettura. That callback parses the reply into axonRow, and
 * addView turns those rows into AxonIntestazioneLayout views. The views in axonRowLayout hold what
 * the user edits: launchSave serializes them, isModified compares them with axonRow, and reset
 * rebuilds them from axonRow. predisponi instead fills the views from the header stored in the
 * database.
 */
package it.obvedor.wycash.fragments.axoncf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.gui.axon.AxonIntestazioneLayout;
import it.obvedor.wycash.interfaces.axon.IAxonFunctionFG;
import it.obvedor.wycash.interfaces.axon.IAxonRead;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.axon.AxonIntestazione;
import it.obvedor.wycash.models.cf.Intestazione;

import java.util.ArrayList;
import java.util.List;

public class ACTabRow extends Fragment implements IAxonFunctionFG {
  private final AxonOpType axonOpType;
  /**
   * Row width in characters; styles 2 and 3 halve it, as in allign and subString.
   */
  private final int textRow;
  /**
   * axonRow holds the rows from the last read, and axonRowLayout the views currently shown, whose
   * rows are what gets saved.
   */
  private final ArrayList<AxonIntestazione> axonRow;
  private final ArrayList<AxonIntestazioneLayout> axonRowLayout;
  private LinearLayout llRow;
  private AppCompatTextView txtLastLettura;

  public ACTabRow(AxonOpType axonOpType, int textRow) {
    this.axonOpType = axonOpType;
    this.textRow = textRow;
    axonRow = new ArrayList<>();
    axonRowLayout = new ArrayList<>();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(WycashModels.tabletView() ? R.layout.ac_tab_progm_rt_row500 :
                                  R.layout.ac_tab_progm_rt_row, container, false);
    bindView(v);
    return v;
  }

  private void bindView(View v) {
    llRow = v.findViewById(R.id.llRow);

    txtLastLettura = v.findViewById(R.id.txtLastLettura);
    txtLastLettura.setText("");
  }

  /**
   * Pads text to the width its style allows, so the device receives the alignment as spaces. Align
   * 0 left-justifies, so "ABC" at width 5 becomes "ABC  ". Other align values go to
   * Utils.alignString, and empty text stays empty.
   */
  private String allign(String rawString, int allign, int fontSize) {
    if (rawString.isEmpty()) {
      return "";
    }

    // Width for style 2 or 3 is half: textRow 32 gives 16.
    int size = fontSize == 2 || fontSize == 3 ? textRow / 2 : textRow;

    return allign == 0 ?
        String.format("%-" + size + "s", rawString) : Utils.alignString(rawString, size, allign);
  }

  /**
   * Each row adds three fields in layout order: style, padded text and align, each followed by
   * '/'. The text comes from each layout's current AxonIntestazione.
   */
  private String createRowToSend(ArrayList<AxonIntestazioneLayout> arrayList) {
    StringBuilder result = new StringBuilder();

    for (AxonIntestazioneLayout row : arrayList) {
      AxonIntestazione axonIntestazione = row.getAxonIntestazione();
      result
          .append(axonIntestazione.getTextStyle())
          .append("/")
          .append(
              allign(
                  axonIntestazione.getText(),
                  axonIntestazione.getAlign(),
                  axonIntestazione.getTextStyle()))
          .append("/")
          .append(axonIntestazione.getAlign())
          .append("/");
    }
    return result.toString();
  }

  /**
   * Rebuilds both the shown views and axonRowLayout from axonRow, so any edits are dropped. It is
   * skipped while the view has not been created yet.
   */
  private void addView() {
    if (llRow == null) {
      return;
    }

    llRow.removeAllViews();
    axonRowLayout.clear();

    for (AxonIntestazione row : axonRow) {
      AxonIntestazioneLayout axonIntestazioneLayout =
          new AxonIntestazioneLayout(getContext(), row, textRow);
      axonRowLayout.add(axonIntestazioneLayout);
      llRow.addView(axonIntestazioneLayout);
    }
    txtLastLettura.setText(
        "Ultima lettura : " + DateController.getInstance(getContext()).todayCurrentPattern());
  }

  /**
   * Cuts text to the same width allign uses, keeping the padding so the alignment can still be
   * read from it.
   */
  private String subString(String s, int style) {
    int size = style == 2 || style == 3 ? textRow / 2 : textRow;
    return s.length() > size ? s.substring(0, size) : s;
  }

  @Override
  public void clearView() {
    if (llRow != null) {
      llRow.removeAllViews();
    }
    axonRow.clear();
    axonRowLayout.clear();
    if (txtLastLettura != null) {
      txtLastLettura.setText("");
    }
  }

  @Override
  public boolean isModified() {
    // Rows are paired by row number, and a layout with no matching row in axonRow never counts as
    // changed. So with no read yet this returns false.
    for (AxonIntestazioneLayout row : axonRowLayout) {
      for (AxonIntestazione riga : axonRow) {
        if (riga.getRow() == row.getRow() && !riga.equals(row.getAxonIntestazione())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public IAxonRead launchLettura(CustomProgressDialog progressDialog) {
    // Only builds the callback; the caller starts the read with it. Row texts sit at fields 3, 5,
    // 7 and so on, each with its style in the next field, capped at 4.
    return new IAxonRead() {
      @Override
      public void readComplete(ArrayList<AxonMicrelecReplyPacketData> list) {
        AxonMicrelecReplyPacketData res = list.get(0);
        String rawString = res.getReceivedString();

        String[] splitString = rawString.split("/");

        axonRow.clear();
        int lenSS = splitString.length;
        int index = 3;
        String text;
        int fStyle;

        if (axonOpType.equals(AxonOpType.PIE)) {
          // Two fields per row after five others: 15 fields give (15 - 5) / 2 = 5 rows.
          int end = (lenSS - 5) / 2; // Calcolo Righe intestazione
          int i = 0;
          for (; i < end && lenSS > index; index += 2) {
            fStyle = Math.min(4, Utils.zeroIfNullOrEmptyToIntWClear(splitString[index + 1].trim()));
            text = subString(splitString[index], fStyle);
            // Alignment is deduced from the padding before trimming
            axonRow.add(
                new AxonIntestazione(
                    ++i,
                    (text.startsWith(" ") && text.endsWith(" "))
                        ? 1
                        : (text.startsWith(" ") ? 2 : 0),
                    fStyle,
                    text.trim()));
          }

          // Pads with empty rows up to row six; with end 5, one empty row 6 is added.
          while (end < 6) {
            axonRow.add(new AxonIntestazione(++end, 0, 0, ""));
          }
        } else {
          // Always nine rows from fields 3 to 20, so a reply with fewer than 21 fields throws
          // ArrayIndexOutOfBoundsException.
          for (int i = 0; i < 9; ) {
            fStyle = Math.min(4, Utils.zeroIfNullOrEmptyToIntWClear(splitString[index + 1].trim()));
            text = subString(splitString[index], fStyle);
            // Same deduction as for PIE: padding on both sides gives 1, leading only gives 2,
            // otherwise 0, so "  AB  " gives 1.
            axonRow.add(
                new AxonIntestazione(
                    ++i,
                    (text.startsWith(" ") && text.endsWith(" "))
                        ? 1
                        : (text.startsWith(" ") ? 2 : 0),
                    fStyle,
                    text.trim()));
            index += 2;
          }
        }

        addView();
      }

      @Override
      public void errorRead() {
        clearView();
      }
    };
  }

  @Override
  public void predisponi(DBHandler dbHandler) {
    // Fills the views from the database header, not from the device: align 1 for non-empty text,
    // style 0, text cut to textRow. axonRow is left as is, so reset returns to the last read and
    // isModified still compares against it. The view must already be created, since llRow is used
    // directly.
    Intestazione intestazione = dbHandler.getIntestazione();

    llRow.removeAllViews();
    axonRowLayout.clear();

    if (axonOpType.equals(AxonOpType.PIE)) {
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  1,
                  intestazione.getPie1().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getPie1(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  2,
                  intestazione.getPie2().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getPie2(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  3,
                  intestazione.getPie3().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getPie3(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  4,
                  intestazione.getPie4().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getPie4(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  5,
                  intestazione.getPie5().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getPie5(), textRow)),
              textRow));
      // Row 6 is always empty here, as are rows 8 and 9 in the other branch, giving six and nine
      // rows.
      axonRowLayout.add(
          new AxonIntestazioneLayout(getContext(), new AxonIntestazione(6, 0, 0, ""), textRow));
    } else {
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  1,
                  intestazione.getRow1().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow1(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  2,
                  intestazione.getRow2().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow2(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  3,
                  intestazione.getRow3().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow3(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  4,
                  intestazione.getRow4().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow4(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  5,
                  intestazione.getRow5().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow5(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  6,
                  intestazione.getRow6().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow6(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(
              getContext(),
              new AxonIntestazione(
                  7,
                  intestazione.getRow7().isEmpty() ? 0 : 1,
                  0,
                  Utils.substring(intestazione.getRow7(), textRow)),
              textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(getContext(), new AxonIntestazione(8, 0, 0, ""), textRow));
      axonRowLayout.add(
          new AxonIntestazioneLayout(getContext(), new AxonIntestazione(9, 0, 0, ""), textRow));
    }

    for (AxonIntestazioneLayout rowLayout : axonRowLayout) {
      llRow.addView(rowLayout);
    }
  }

  @Override
  public void reset() {
    addView();
  }

  @Override
  public ArrayList<String> launchSave() {
    // A single string covering every row, returned for the caller to send.
    return new ArrayList<>(List.of(createRowToSend(axonRowLayout)));
  }

  @Override
  public void setClosed() {
  }

  @Override
  public void reLaunch() {
    // No Implementation
  }

  @Override
  public AxonOpType getAxonOpType() {
    return axonOpType;
  }
}
