/*
 * Renders one module as a tile. It inflates the module layout into itself, sets the module's image
 * and background when their resource ids are non-zero, and shows the formatted end date. For the
 * FATTURA module, when WycashModels.isWycash() is true, the activation object's invoice type can
 * replace the image and background.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.activation.LiveModules;

import java.text.ParseException;
import java.util.Date;

public class ModulesView extends LinearLayout {

    private final LiveModules modules;
    private final ActivationObject ao;

    public ModulesView(Context ctx, LiveModules module, ActivationObject ao) {
        super(ctx);
        modules = module;
        this.ao = ao;
        init();
    }

    private void init() {
        // With a non-null root the layout is attached to this view, so v is this view itself.
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.item_moduli_view, this);
        AppCompatTextView labelScadenza = v.findViewById(R.id.labelScadenza);
        ImageView imgModule = v.findViewById(R.id.imgModule);
        // A resource id of 0 means no image, so the icon is hidden.
        if (modules.getResImg() != 0)
            imgModule.setImageResource(modules.getResImg());
        else imgModule.setVisibility(View.GONE);
        LinearLayout llBg = v.findViewById(R.id.llBg);
        if (modules.getBg() != 0)
            llBg.setBackground(this.getResources().getDrawable(modules.getBg(), null));

        if (WycashModels.isWycash() && modules.getModulesID() == Modules.FATTURA.ordinal()) {
            //OVVERIDE
            switch (ao.getFatturaTipo()) {
                case 1:
                    imgModule.setVisibility(VISIBLE);
                    imgModule.setImageDrawable(getResources().getDrawable(R.drawable.mod_fat_con_me));
                    llBg.setBackgroundColor(getResources().getColor(R.color.colorFatturaConMe));
                    break;
                case 2:
                    imgModule.setVisibility(VISIBLE);
                    imgModule.setImageDrawable(getResources().getDrawable(R.drawable.mod_fat_con_me));
                    llBg.setBackgroundColor(getResources().getColor(R.color.White));
                    break;
                case 3:
                    imgModule.setVisibility(VISIBLE);
                    imgModule.setImageDrawable(getResources().getDrawable(R.drawable.mod_get_y_bill));
                    llBg.setBackgroundColor(getResources().getColor(R.color.White));
                    break;
            }
        }

        try {
            // When the module's end-date string equals the fixed far-future literal, the
            // activation object's end date is shown instead; the comparison is on the raw string.
            Date date = modules.getEndDate().equalsIgnoreCase("2500-12-31") ? ao.getEndDateFormat() : modules.getEndDateFormat();
            labelScadenza.setText(DateController.getInstance(getContext()).getCurrentPatternData().format(date));
        } catch (ParseException e) {
            labelScadenza.setText(modules.getEndDate());
        }
    }
}
