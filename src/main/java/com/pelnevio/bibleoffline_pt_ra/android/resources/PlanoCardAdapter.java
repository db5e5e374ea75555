/*
 * Shows reading plans as cards with a background image, a title and a percentage progress bar, and
 * opens a screen for the plan when a card is tapped. bindViewHolder stores the plan code on the
 * title view and the image resource id on the background view as tags. The click listener set in
 * each holder's constructor reads those tags back to choose the target screen and fill its extras.
 * The adapter's context is handed to every holder to start activities, and the two
 * scene-transition branches cast it to Activity. Positions map directly to indices of the plans
 * list.
 */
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

public class PlanoCardAdapter extends RecyclerView.Adapter  {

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
        bindViewHolder((PlanoCardViewHolder) holder, position);
    }

    /**
     * CONSTRUCTOR
     * @param plans
     */
    public PlanoCardAdapter(List<PlanData> plans, Context context) {

        // The list is kept by reference, and getItemCount and binding read it live, so changes to
        // it only show after a notify call.
        this.plans = plans;
        // Handed to every holder, which starts activities with it; the second and third click
        // branches need it to be an Activity.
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
     * FILL THE VIEW HOLDER
     * @param holder the view holder to be filled
     * @param i item position
     */
    public void bindViewHolder(PlanoCardViewHolder holder, int i) {



        PlanData plan = plans.get(i);

        holder.background.setImageDrawable(plan.background);

        holder.title.setText(plan.title);

        // The click handler reads both tags back. code must be non-null, and the string form of
        // resourceId must parse as an int.
        holder.title.setTag(plan.code);

        holder.background.setTag(plan.resourceId);


        // progress feeds both the text and the bar, e.g. 40 becomes "40%" and bar progress 40.
        holder.description.setText(plan.progress+"%");

        holder.progressBar.setProgress(plan.progress);

    }

    /**
     * CREATE A VIEW HOLDER
     * @param parent the parent view
     * @param viewType
     * @return a view holder instance
     */
    public PlanoCardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself, but parent is still
        // passed so the layout's root parameters apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnewplanomy_layout, parent, false);
        return new PlanoCardViewHolder(itemView, context);
    }

    /**
     * CREATE A TYPE OF VIEWHOLDER WITH THE SAME TYPE OF VIEW WE DEFINED ON LAYOUT XML
     */
    public static class PlanoCardViewHolder extends RecyclerView.ViewHolder {

        // Views
        protected ImageView background;
        protected TextView title;
        protected TextView description;
        protected ProgressBar progressBar;

        public PlanoCardViewHolder(View item, final Context context) {

            super(item);

            // Assign views
            background = (ImageView)item.findViewById(R.id.image_fundo);
            title = (TextView)item.findViewById(R.id.string_titulo);
            description = (TextView)item.findViewById(R.id.string_descricao);
            progressBar = (ProgressBar) item.findViewById(R.id.progressBar);


            // The listener is set once per holder but reads the tags at click time, so it acts on
            // whichever plan was last bound to this row.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Log.v("Cliquei 3 ", "" + getAdapterPosition() + " - ");

                    // Branches are tried in order: an exact "default" code goes back to the main
                    // screen, a code containing "apo_" anywhere opens PlanosApoActivityAnimation,
                    // and every other code opens ReflexaoTextoActivityAnimation.
                    if(title.getTag().toString().contentEquals("default")) {

                        Intent myIntent = new Intent(context, YourAppMainActivity.class);



                        // CLEAR_TOP reuses a main activity already in the task by finishing the
                        // ones above it, instead of stacking another copy.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        myIntent.putExtra("classw", "plano");
                        context.startActivity(myIntent);
                    } else if(title.getTag().toString().contains("apo_")) {

                        Intent intentPlano = new Intent(context, PlanosApoActivityAnimation.class);


                        View planView = v.findViewById(R.id.card_view);
                        Activity activity = (Activity) context;

                        // The card view is shared under the transition name "imagemprincipal",
                        // which the target screen's view must also carry for the animation to
                        // match.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, planView, "imagemprincipal");

                        intentPlano.putExtra("bibleoffline.newplano.PLANO", title.getTag().toString());
                        intentPlano.putExtra("bibleoffline.newplano.PLANO_TITULO", title.getText());
                        // The tag holds the boxed resourceId, so its string form parses back to
                        // the same int.
                        intentPlano.putExtra("bibleoffline.newplano.PLANO_IMAGE", Integer.parseInt(background.getTag().toString()));

                        ActivityCompat.startActivity(activity, intentPlano, options.toBundle());


                    } else {
                        // Any exception in this branch, such as a failed cast or parse, is caught
                        // and dropped, so the tap then does nothing.
                        try {
                            Intent intentPlano = new Intent(context, ReflexaoTextoActivityAnimation.class);


                            // This branch shares image_fundo_rel instead of card_view, looked up
                            // inside the tapped row.
                            View planView = v.findViewById(R.id.image_fundo_rel);
                            Activity activity = (Activity) context;


                            ActivityOptionsCompat options =
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, planView, "imagemprincipal");

                            intentPlano.putExtra("bibleoffline.newplano.PLANO", title.getTag().toString());
                            intentPlano.putExtra("bibleoffline.newplano.PLANO_TITULO", title.getText());
                            intentPlano.putExtra("bibleoffline.newplano.PLANO_IMAGE", Integer.parseInt(background.getTag().toString()));

                            ActivityCompat.startActivity(activity, intentPlano, options.toBundle());
                        } catch (Exception ignored) {}

                    }
                }
            });
        }
    }
}
