package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain plan cards with a description line. Clicks route on the plan code as in PlanoCardAdapter,
 * but the image id travels on the description's tag.
 */
public class PlanoAdapter extends RecyclerView.Adapter  {

    // Data
    private List<PlanData> plans;

    // Context
    public Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PlanoSimpleViewHolder) holder, position);
    }

    /**
     * CONSTRUCTOR
     * @param plans
     */
    public PlanoAdapter(List<PlanData> plans, Context context) {

        this.plans = plans;
        this.context = context;
    }

    /**
     * GET THE ACTUAL ITEM COUNT
     */
    @Override
    public int getItemCount() {

        return plans.size();
    }

    /**
     * Shows a new list, such as a search result or the subscribed plans. The caller's list is
     * copied, so later changes to it are not shown until the next call.
     */
    public void updateList(List<PlanData> plans) {
        this.plans = new ArrayList<>();
        this.plans.addAll(plans);
        notifyDataSetChanged();
    }

    /**
     * FILL THE VIEW HOLDER
     * @param holder the view holder to be filled
     * @param i item position
     */
    public void bindViewHolder(PlanoSimpleViewHolder holder, int i) {



        PlanData plan = plans.get(i);

        holder.background.setImageDrawable(plan.background);

        holder.title.setText(plan.title);

        // The click handler reads these tags back. code must be non-null, and the string form of
        // resourceId must parse as an int.
        holder.title.setTag(plan.code);



        holder.description.setText(plan.description);

        holder.description.setTag(plan.resourceId);
    }

    /**
     * CREATE A VIEW HOLDER
     * @param parent the parent view
     * @param viewType
     * @return a view holder instance
     */
    public PlanoSimpleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnewplano_layout, parent, false);
        // context is cast to Activity on click, so it must be an Activity.
        return new PlanoSimpleViewHolder(itemView, context);
    }

    /**
     * CREATE A TYPE OF VIEWHOLDER WITH THE SAME TYPE OF VIEW WE DEFINED ON LAYOUT XML
     */
    public static class PlanoSimpleViewHolder extends RecyclerView.ViewHolder {

        // Views
        protected ImageView background;
        protected TextView title;
        protected TextView description;

        public PlanoSimpleViewHolder(View item, final Context context) {

            super(item);

            // Assign views
            background = (ImageView)item.findViewById(R.id.image_fundo);
            title = (TextView)item.findViewById(R.id.string_titulo);
            description = (TextView)item.findViewById(R.id.string_descricao);


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Log.v("Cliquei 3 ", "" + getAdapterPosition() + " - ");

                    // The checks run in order. "default" returns to YourAppMainActivity with
                    // CLEAR_TOP and classw=plano. An id containing "apo_" opens
                    // PlanosApoActivityAnimation. Anything else opens
                    // ReflexaoTextoActivityAnimation.
                    if(title.getTag().toString().contentEquals("default")) {

                        Intent myIntent = new Intent(context, YourAppMainActivity.class);



                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        myIntent.putExtra("classw", "plano");
                        context.startActivity(myIntent);
                    } else if(title.getTag().toString().contains("apo_")) {

                        Intent intentPlano = new Intent(context, PlanosApoActivityAnimation.class);


                        View planView = v.findViewById(R.id.card_view);
                        Activity activity = (Activity) context;

                        // card_view inside the clicked item is the shared element, and the target
                        // screen must use the name "imagemprincipal".
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, planView, "imagemprincipal");

                        intentPlano.putExtra("bibleoffline.newplano.PLANO", title.getTag().toString());
                        intentPlano.putExtra("bibleoffline.newplano.PLANO_TITULO", title.getText());
                        intentPlano.putExtra("bibleoffline.newplano.PLANO_IMAGE", Integer.parseInt(description.getTag().toString()));

                        ActivityCompat.startActivity(activity, intentPlano, options.toBundle());


                    } else {
                        // Exceptions here are swallowed, so a bad tag or a non-Activity context
                        // leaves the click without effect. The branches above have no such guard.
                        try {
                            Intent intentPlano = new Intent(context, ReflexaoTextoActivityAnimation.class);


                            View planView = v.findViewById(R.id.card_view);
                            Activity activity = (Activity) context;


                            ActivityOptionsCompat options =
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, planView, "imagemprincipal");

                            intentPlano.putExtra("bibleoffline.newplano.PLANO", title.getTag().toString());
                            intentPlano.putExtra("bibleoffline.newplano.PLANO_TITULO", title.getText());
                            intentPlano.putExtra("bibleoffline.newplano.PLANO_IMAGE", Integer.parseInt(description.getTag().toString()));

                            ActivityCompat.startActivity(activity, intentPlano, options.toBundle());
                        } catch (Exception ignored) {}

                    }
                }
            });
        }
    }
}
