/*
 * Settings tab that shows three WyNote options from a Configuration and lets the owning screen
 * read the user's choices back as ints. The stored values are copied into the widgets only when
 * the view is built. The three getters read the widgets at call time and return 0 while no view
 * exists.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cf.Configuration;

public class CFTabWyNote extends Fragment {

  /**
   * Source of the initial widget values; null only for the no-argument instance, which removes
   * itself in onCreate.
   */
  private final Configuration configuration;
  private AppCompatSpinner spnVisualizzazionePulsante;
  private SwitchView swtPreferiti, swtRaggruppaPietanze;

  public CFTabWyNote(Configuration configuration) {
    this.configuration = configuration;
  }

  /**
   * Used only by the system when it rebuilds the screen: such a tab has none of its data and
   * removes itself, so the screen's new tab takes its place.
   */
  public CFTabWyNote() {
    this(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (configuration == null)
      getParentFragmentManager().beginTransaction().remove(this).commit();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.cf_wynote_fragment, container, false);
    bindView(view);

    // The spinner position is the stored value: 0 selects "Descrizione Prodotto" and 1 selects
    // "Descrizione Pulsante". geDescrizionePulsante returns the same position.
    String spinItems[] = {"Descrizione Prodotto", "Descrizione Pulsante"};
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, spinItems);
    spnVisualizzazionePulsante.setAdapter(spinnerArrayAdapter);
    spnVisualizzazionePulsante.setSelection(configuration.getConfDescPulsanteWynote());

    swtPreferiti.setChecked(configuration.isPreferitiWyNote());
    swtRaggruppaPietanze.setChecked(configuration.getInserimentoRaggruppamentoWyNote());
    return view;
  }

  private void bindView(View view) {
    spnVisualizzazionePulsante = view.findViewById(R.id.spnDescrizione);
    swtPreferiti = view.findViewById(R.id.swtPreferiti);
    swtRaggruppaPietanze = view.findViewById(R.id.swtRaggruppaPietanze);
  }

  /**
   * Returns the selected spinner position, or 0 if the view was never created.
   */
  public int geDescrizionePulsante() {
    return spnVisualizzazionePulsante != null ? spnVisualizzazionePulsante.getSelectedItemPosition() : 0;
  }

  /**
   * Encodes the switch as 1 when checked and 0 otherwise. It also returns 0 before the view
   * exists, so an unbuilt tab reads as off.
   */
  public int getPreferiti() {
    if (swtPreferiti == null) return 0;
    return (swtPreferiti.isChecked()) ? 1 : 0;
  }

  /**
   * Same 1/0 encoding as getPreferiti, for the grouping switch.
   */
  public int getRaggruppaPietanze() {
    if (swtRaggruppaPietanze == null) return 0;
    return (swtRaggruppaPietanze.isChecked()) ? 1 : 0;
  }
}
