package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * Category cards. A click reports only the position, through a listener set with
 * setCategoryClickListener.
 */
public class CategoryAdapter extends RecyclerView.Adapter  {

    // Data
    private List<PlanData> categories;

    // Context
    public Context context;

    private CategoryClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    /**
     * CONSTRUCTOR
     * @param categories the categories to be presented
     */
    public CategoryAdapter(List<PlanData> categories, Context context) {

        this.categories = categories;
        this.context = context;
    }

    /**
     * GET THE ACTUAL ITEM COUNT
     */
    @Override
    public int getItemCount() {

        return categories.size();
    }

    /**
     * FILL THE VIEW HOLDER
     * @param holder the view holder to be filled
     * @param position item position
     */
    public void bindViewHolder(CategoryViewHolder holder, final int position) {

        PlanData category = categories.get(position);

        holder.imageView.setImageDrawable(category.icon);

        holder.titleView.setText(category.title);
        // resourceId is used as the whole row's background resource, so it must name a drawable or
        // a color. The icon fills the image view.
        holder.itemView.setBackgroundResource(category.resourceId);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is null until setCategoryClickListener is called, so it must be
                // set before any card can be tapped. The position passed is the one captured at
                // bind time.
                listener.onCategorySelected(position);
            }
        });
    }

    /**
     * CREATE A VIEW HOLDER
     * @param parent the parent view
     * @param viewType
     * @return a view holder instance
     */
    public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnewplanocategoria_layout, parent, false);
        return new CategoryViewHolder(itemView, context);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        // Views
        protected CardView cardView;
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView descriptionView;

        public CategoryViewHolder(View item, final Context context) {

            super(item);

            // Assign views
            cardView = (CardView)item.findViewById(R.id.card_view);
            imageView = (ImageView)item.findViewById(R.id.image_fundo);
            titleView = (TextView)item.findViewById(R.id.string_titulo);
            descriptionView = (TextView)item.findViewById(R.id.string_descricao);
        }
    }

    /**
     * INTERFACE FOR THE ITEM CLICK LISTENER
     */
    public interface CategoryClickListener {

        void onCategorySelected(int position);
    }

    /**
     * SETTER FOR CLICK LISTENER
     * @param categoryClickListener
     */
    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {

        // Replaces any earlier listener. Cards already bound use the new one, because the click
        // reads the field when it fires.
        this.listener = categoryClickListener;
    }
}
