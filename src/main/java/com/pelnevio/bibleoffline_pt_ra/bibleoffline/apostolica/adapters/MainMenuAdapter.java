/*
 * Builds the main menu list of TitledImageItem cards and turns a tap on a card into the launch of
 * one section activity. bindItem only copies each item's background image, icon and title into the
 * row. The holder's click listener chooses the destination from the row's adapter position, not
 * from the item's content. So the order of the items list must match the position-to-activity
 * mapping in MainMenuViewHolder, and every launch goes through the Context given to the adapter's
 * constructor.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.TitledImageItem;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter {

    /**
     * Menu entries in display order; an entry's index decides which activity a tap on it opens.
     */
    private List<TitledImageItem> items;
    public Context context;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MainMenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class MainMenuViewHolder extends RecyclerView.ViewHolder{

        protected ImageView imageBackground;
        protected ImageView imageIcon;
        protected TextView titleView;

        /**
         * The listener is attached once per holder and looks up the position on each tap, so it
         * stays correct after the holder is rebound to another row.
         */
        public MainMenuViewHolder(View itemView, final Context context) {
            super(itemView);
            imageBackground = (ImageView) itemView.findViewById(R.id.image_fundo);
            imageIcon = (ImageView) itemView.findViewById(R.id.image_icon);
            titleView = (TextView) itemView.findViewById(R.id.string_titulo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter
                    // has pending changes. Neither -1 nor any position above 8 matches a branch,
                    // so such a tap opens nothing.
                    int position = getAdapterPosition();
                    Log.v("Cliquei 3 ", position + " - ");
                    if (position == 0) {
                        // With FLAG_ACTIVITY_CLEAR_TOP, when the target activity is already in the
                        // task, Android closes the activities above it instead of stacking a
                        // second copy; every branch sets this flag.
                        Intent intent = new Intent(context, YourAppMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else
                    if (position == 1) {
                        Intent intent = new Intent(context, IntroducaoAPOActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else
                    if (position == 2) {
                        Intent intent = new Intent(context, IntroCapituloAPOMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else
                    if (position == 3) {
                        Intent intent = new Intent(context, EstudosMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    else
                    if (position == 4) {
                        Intent intent = new Intent(context, DicionarioMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else
                    if (position == 5){
                        Intent intent = new Intent(context, OfertasMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else
                    if (position == 6) {
                        Intent intent = new Intent(context, PersonagensMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else
                    if (position == 7) {
                        // Positions 0 and 7 both open YourAppMainActivity. Position 7 is the only
                        // branch that adds an extra, "classw" set to "newplanoapo", so the two
                        // launches differ only by that extra.
                        Intent intent = new Intent(context, YourAppMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("classw","newplanoapo");
                        context.startActivity(intent);
                    }else
                    if (position == 8) {
                        Intent intent = new Intent(context, OracaoAPOActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                }
            });
        }
    }



    /**
     * Stores the list reference as given, without copying it, along with the context that every
     * holder later uses to start activities.
     */
    public MainMenuAdapter(List<TitledImageItem> items, Context c) {
        this.items = items;
        this.context = c;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Only display data is set here; click handling was fixed when the holder was created.
     */
    public void bindItem(MainMenuViewHolder holder, int position) {
        TitledImageItem item = items.get(position);
        holder.imageBackground.setImageDrawable(item.image_fundo);
        holder.imageIcon.setImageDrawable(item.image_icon);
        holder.titleView.setText(item.string_titulo);
    }

    public MainMenuViewHolder newViewHolder(ViewGroup parent, int type) {
        // The holder receives the adapter's context, not parent.getContext(), so the adapter's
        // context is the one used to start activities.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.apostolica_card_main_layout, parent, false);
        return new MainMenuViewHolder(v,context);
    }
}
