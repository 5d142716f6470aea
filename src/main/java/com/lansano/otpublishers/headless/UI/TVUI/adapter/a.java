/*
 * Shows each entry of a JSON array of group objects as one row of a RecyclerView list on a TV
 * screen. Row colours come from the colour property returned by c_2.p(), and focus and key events
 * are passed on to the a_2 listener. The field d holds the position of the row last selected with
 * navigation code 22. When that row is attached again it takes focus back.
 */
package com.lansano.otpublishers.headless.UI.TVUI.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.UI.UIProperty.k;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a extends RecyclerView.Adapter<a.b> {

    /**
     * Position of the row last selected with code 22. It starts at 0, so the first row takes focus
     * on attach until another row is selected.
     */
    public int d;
    public boolean e;
    public JSONArray b_3;
    public com.lansano.otpublishers.headless.UI.TVUI.datautils.c c_2;
    public a_2 a_3;

    public interface a_2 {

        void b(@NonNull JSONObject groupObject, boolean isCookieCategory);

        void b(int position);

        void a();

    }

    public a(@NonNull JSONArray groupsArray, @NonNull a_2 listener) {
        this.b_3 = groupsArray;
        this.a_3 = listener;
        // The colour source is taken once from c.q() here, and every bind reads its colours from
        // it.
        this.c_2 = com.lansano.otpublishers.headless.UI.TVUI.datautils.c.q();
    }

    @NonNull
    @Override
    public b onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching it to the parent, because RecyclerView attaches
        // row views itself.
        return new b(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ot_pc_list_item_tv,
                        parent,
                        false));
    }

    @Override
    public void onBindViewHolder(@NonNull b holder, int position) {
        try {
            e = false;
            k colorProperty = c_2.p();
            // The position is read again from the holder. getJSONObject throws JSONException if
            // the entry is not an object, and that is caught below.
            position = holder.getAdapterPosition();
            final JSONObject groupObject = b_3.getJSONObject(position);
            holder.a.setTextColor(Color.parseColor(c_2.p().f()));
            holder.b.setBackgroundColor(Color.parseColor(colorProperty.e()));
            new com.lansano.otpublishers.headless.UI.Helper.c().a(holder.b.getContext(), holder.a, new com.lansano.otpublishers.headless.UI.Helper.b().a(groupObject));
            // On gaining focus the listener gets the group with false, and the row switches to the
            // c() background and d() text colours. On losing focus it goes back to the e() and f()
            // colours set at bind time.
            holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    a_3.b(groupObject, false);
                    holder.b.setBackgroundColor(Color.parseColor(colorProperty.c()));
                    holder.a.setTextColor(Color.parseColor(colorProperty.d()));
                    e = false;
                } else if (!e) {
                    holder.b.setBackgroundColor(Color.parseColor(colorProperty.e()));
                    holder.a.setTextColor(Color.parseColor(colorProperty.f()));
                }
            });
            // The helper maps the key event to a navigation code
            holder.itemView.setOnKeyListener((view, keyCode, keyEvent) -> {
                // Code 22 stores this row as d, tells the listener its position, paints the row
                // with the a() and b() colours and consumes the event.
                if (com.lansano.otpublishers.headless.UI.Helper.b.a(keyCode, keyEvent) == 22) {
                    e = true;
                    d = holder.getAdapterPosition();
                    a_3.b(d);
                    holder.b.setBackgroundColor(Color.parseColor(colorProperty.a()));
                    holder.a.setTextColor(Color.parseColor(colorProperty.b()));
                    return true;
                }
                // Code 24 tells the listener but does not consume the event, so it still reaches
                // default handling.
                if (com.lansano.otpublishers.headless.UI.Helper.b.a(keyCode, keyEvent) == 24) {
                    a_3.a();
                    e = false;
                }

                // This applies only on the first row: code 25 moves focus to the inner layout
                // instead of letting it leave the list.
                if (holder.getAdapterPosition() == 0 && com.lansano.otpublishers.headless.UI.Helper.b.a(keyCode, keyEvent) == 25) {
                    holder.b.requestFocus();
                    return true;
                }
                return false;
            });
        } catch (final JSONException e) {
            OTLogger.c("OneTrust", "error in rendering groups " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return b_3.length();
    }


    /**
     * Holds the row's label (a) and its coloured container (b), found once per inflated view.
     */
    public class b extends RecyclerView.ViewHolder {

        public TextView a;
        public LinearLayout b;

        public b(@NonNull View itemView) {

            super(itemView);
            a = itemView.findViewById(R.id.tv_grp_name);
            b = itemView.findViewById(R.id.tv_grp_layout);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull b holder) {
        super.onViewAttachedToWindow(holder);
        e = false;
        // Putting focus back on row d here keeps the selection after the row scrolls out of view
        // and is attached again.
        if (holder.getAdapterPosition() == d) holder.itemView.requestFocus();
    }
}
