/*
 * Draws turno section headers over a RecyclerView from data supplied by a SectionCallback.
 * getItemOffsets reserves 20 dp above rows the callback marks as sections, and onDrawOver draws
 * into that space. A single header view is inflated and measured on the first draw, then reused:
 * for each visible child its text is set and it is drawn above the child when the header text
 * changes or the row starts a section. In sticky mode the header is clamped so it does not go
 * above the top edge.
 */
package it.obvedor.wycash.adapters.movristo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;

public class RistoDecorationTurno extends RecyclerView.ItemDecoration {

    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private final Context context;
    /**
     * A single header view, reused for every header drawn; only its text changes between draws.
     */
    private View headerView;
    private AppCompatTextView txtTurno;

    public RistoDecorationTurno(Context context, boolean sticky, SectionCallback sectionCallback) {
        this.context = context;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view being
        // removed, and that value is passed to the callback as is.
        if (sectionCallback.useDecoration() && sectionCallback.isSection(pos)) {
            outRect.top = Utils.dpToPx(20f);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (sectionCallback.useDecoration()) {
            // Inflated on the first draw; the header is never attached to a parent, so
            // fixLayoutSize gives it its measured size and layout.
            if (headerView == null) {
                headerView = inflateHeader(parent);
                txtTurno = headerView.findViewById(R.id.txtTurno);
                fixLayoutSize(headerView, parent);
            }

            // With -2 as the start, the first child ends the loop only if its turno is below -2.
            int previousTurno = -2;
            String previousHeader = "";
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                String currentHeader = sectionCallback.getSectionHeaderName(context, position);
                // The text is set before the checks below, so it changes even for children whose
                // header is not drawn.
                txtTurno.setText(currentHeader);
                // The loop stops at the first child whose turno is lower than the previous one; no
                // later child gets a header.
                if (previousTurno > sectionCallback.getTurno(position))
                    return;

                // For visible children with headers A, A, B, a header is drawn over the first and
                // the third unless the second is a section start.
                if (!previousHeader.equalsIgnoreCase(currentHeader) || sectionCallback.isSection(position)) {
                    drawHeader(c, child, headerView);
                }
                previousHeader = currentHeader;
                previousTurno = sectionCallback.getTurno(position);
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        //Save State
        c.save();
        // The height comes from the measure and layout done in fixLayoutSize.
        int childHeight = headerView.getHeight();
        // With top 10 and height 40, sticky mode translates by max(0, -30) = 0 and keeps the
        // header at the top edge; otherwise it is drawn at -30, partly above the view.
        if (sticky) //When scroll over header
            c.translate(0, Math.max(0, child.getTop() - childHeight));
        else
            c.translate(0, child.getTop() - childHeight);
        headerView.draw(c);
        //Recover State
        c.restore();
    }


    /**
     * Measures the header view to make sure its size is greater than 0 and will be draw
     */
    public void fixLayoutSize(View view, ViewGroup parent) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the header take the height its own layout asks for.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Laid out at the origin; drawHeader moves it into place by translating the canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View inflateHeader(RecyclerView recyclerView) {
        return LayoutInflater.from(context).inflate(R.layout.risto_listview_header, recyclerView, false);
    }

    public interface SectionCallback {
        boolean isSection(int position);

        boolean useDecoration();

        String getSectionHeaderName(Context context, int position);

        /**
         * drawHeader's caller reads this to stop the loop when turno decreases between visible
         * rows.
         */
        int getTurno(int position);
    }

}
