/*
 * Adapts a mixed list of bookmark cards and ad placeholders for a RecyclerView. The constructor
 * reads the "Options" preferences once, for the Bible version and the colour marker labels.
 * Binding copies each bookmark's book, chapter and verse into view tags, and the click handlers
 * read them back from there. Tapping a card writes that location to preferences and pushes a
 * HomeFragment into the parent container. Erasing removes the bookmark's preference key and pushes
 * a fresh BookmarkFragment, and sharing opens a chooser of text-sharing apps. All handlers share
 * one preferences editor, the backup manager and the parent's id.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Collections;
import java.util.List;

/**
 * Items hold NativeExpressAdView objects and BookmarkEntry objects. The view type follows the
 * item: the NativeExpressAdView slots (0, 8, 16 and so on when ads are shown) are ad rows.
 */
public class BookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions index this list directly, so it must hold only NativeExpressAdView and
     * BookmarkEntry objects.
     */
    private List<Object> items;
    private final Context context;
    /**
     * Read from the "versaob" preference; it picks the book names and becomes one segment of the
     * shared link.
     */
    String version;
    String[] bookNames;
    private SharedPreferences preferences;
    /**
     * One editor serves every click handler. Each handler commits its own changes before it moves
     * on.
     */
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    Boolean adsRemoved;
    /**
     * Each marker label comes from its own preference key and falls back to a localized string
     * resource.
     */
    String yellowMarker;
    String redMarker;
    String greenMarker;
    String blueMarker;
    String orangeMarker;
    String pinkMarker;
    String purpleMarker;
    CallbackManager callbackManager;
    /**
     * Needs an Activity at construction. The Facebook branch of shareBookmark shows link content
     * through it.
     */
    ShareDialog shareDialog;
    /**
     * Only its id is used: both fragment transactions add their fragment into this container.
     */
    ViewGroup parent;

    /**
     * The two view types must differ. getItemViewType returns one of them, and both holder methods
     * branch on it.
     */
    private static final int BOOKMARK = 0;
    private static final int AD = 1;

    /**
     * Para ViewHolder de anúncios
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Wraps an empty container; onBindViewHolder attaches the ad view to it at bind time.
         */
        AdViewHolder(View v) {
            super(v);

        }
    }

    /**
     * Para ver o ViewHolder de Marcadores
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView note;
        private TextView typeLabel;
        private ImageView colorMarker;
        private ImageView shareButton;
        private ImageView copyButton;
        private ImageView eraseButton;
        protected CardView cardView;

        BookmarkViewHolder(View v) {
            super(v);
            colorMarker = (ImageView) v.findViewById(R.id.colorMarker);
            // The title id comes from the Facebook library's R class, so the card layout must
            // declare its title under that id.
            title = (TextView) v.findViewById(com.facebook.R.id.title);
            note = (TextView) v.findViewById(R.id.nota);
            typeLabel= (TextView) v.findViewById(R.id.typeLabel);
            shareButton = (ImageView) v.findViewById(R.id.imageShare);
            copyButton = (ImageView) v.findViewById(R.id.imageCopy);
            eraseButton = (ImageView) v.findViewById(R.id.imageErase);
            cardView = (CardView) v.findViewById(R.id.card_view);

        }
    }

    /**
     * Para inicializar o contexto e a lista
     */
    public BookmarksAdapter(Context context, List<Object> items, ViewGroup parent) {
        this.context = context;
        this.items = items;
        this.parent = parent;
        // Created here but read nowhere else in the code shown.
        callbackManager = CallbackManager.Factory.create();
        // The context must be an Activity here. It is also cast to FragmentActivity inside
        // the click handlers.
        shareDialog = new ShareDialog((Activity) this.context);
        backupManager = new BackupManager(context);
        // NotesAdapter opens the same "Options" file and writes the same "livro", "cap" and "ver"
        // keys.
        preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = preferences.getString("versaob",context.getString(R.string.versaob));
        // Must run after version is read, because the names depend on it.
        bookNames = ResourceHelper.getBookNames(version, context);
        editor = preferences.edit();
        // The no-ads purchase flag is read once. Whether ad rows show is decided by the list
        // BookmarkFragment builds (it inserts the ad slots only without the purchase).
        adsRemoved = preferences.getBoolean("compra_noads",false);
        yellowMarker = preferences.getString("MarkerAmarelo", context.getString(R.string.amarelo));
        redMarker = preferences.getString("MarkerVermelho", context.getString(R.string.vermelho));
        greenMarker = preferences.getString("MarkerVerde", context.getString(R.string.verde));
        blueMarker = preferences.getString("MarkerAzul", context.getString(R.string.azul));
        orangeMarker = preferences.getString("MarkerLaranja", context.getString(R.string.laranja));
        pinkMarker = preferences.getString("MarkerRosa", context.getString(R.string.rosa));
        purpleMarker = preferences.getString("MarkerRoxo", context.getString(R.string.roxo));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad placeholders BookmarkFragment inserts are NativeExpressAdView items.
        return (items.get(position) instanceof NativeExpressAdView ? AD : BOOKMARK);
    }

    /**
     * Cria um novo ViewHolder (invocado pelo layout manager).
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both branches below assign it, so null is never returned.
        RecyclerView.ViewHolder viewHolder= null;

        // This condition must match the one in onBindViewHolder, or the holder casts there fail.
        if (viewType == AD) {
        // get our view for this index

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.native_express_ad_container, viewGroup, false);

        viewHolder = new AdViewHolder(v);
        } else {
            // get our view for this position

            // call our custom ViewHolder
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cardbookmarklayout, viewGroup, false);

            viewHolder = new BookmarkViewHolder(v);
        }

        return viewHolder;

    }

    /**
     * Substitui o conteúdo de uma view (invocado pelo layout manager).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the item, so the holder cast below depends on both methods
        // reading the same rule.
        int viewType = getItemViewType(position);
        if (viewType == AD) {
            AdViewHolder Vh = (AdViewHolder) holder;
            // get the view and back it with the data
            NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
            // A recycled ad holder may still contain an earlier ad view, so the container is
            // emptied before the new one goes in.
            ViewGroup adCardView = (ViewGroup) Vh.itemView;
            if (adCardView.getChildCount() > 0){
                adCardView.removeAllViews();
            }
            // A View can have only one parent, and addView throws IllegalStateException if it
            // still has one. The ad view is detached first because it may still sit in another
            // recycled container.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adCardView.addView(adView);
        } else {
            final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
            // Every position that reaches this branch holds a BookmarkEntry.
            BookmarkEntry cur = (BookmarkEntry) items.get(position);
            bookmarkHolder.title.setText(cur.getTitle());
            // Html.fromHtml renders the stored markup; the copy and share buttons use the raw text
            // instead.
            bookmarkHolder.note.setText(Html.fromHtml(cur.getText()));
            bookmarkHolder.typeLabel.setText(cur.getTypeLabel());
            bookmarkHolder.colorMarker.setBackgroundResource(cur.getColorResource());
            // String resource ids serve as tag keys, since setTag(int, Object) needs a resource
            // id. The listener reads location from these tags, so it works on whatever the holder
            // is currently bound to.
            bookmarkHolder.cardView.setTag(R.string.livro, ResourceHelper.getBookCode(cur.getBook()));
            bookmarkHolder.cardView.setTag(R.string.capitulo, cur.getChapter());
            bookmarkHolder.cardView.setTag(R.string.versiculo, cur.getVerse());
            bookmarkHolder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // Stores the tapped location under "livro", "cap" and "ver". The chapter
                        // and verse casts depend on the Integer values set as tags during binding.
                        editor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                        editor.putInt("cap", (Integer)v.getTag(R.string.capitulo));
                        editor.putInt("ver", (Integer)v.getTag(R.string.versiculo));
                        // commit() writes synchronously, so the new location is stored before the
                        // fragment transaction below runs.
                        editor.commit();
                        // Asks Android's backup service to schedule a backup of the changed
                        // preferences.
                        backupManager.dataChanged();

                      ///////////////////////////////////////////////////////////////////////////////////let's update the fragment
                        android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
                        // The transaction adds rather than replaces and goes on the back stack, so
                        // Back returns to the bookmark list under it.
                        activity.getSupportFragmentManager().
                                beginTransaction().
                                add(parent.getId(), new HomeFragment()).
                                addToBackStack((String) null).
                                commit();


                    } catch (Exception e) {

                    }
                }
            });

            // The copied text is the title, ". " and the raw note text, markup included. For
            // example, title "Jo 3:16" and text "Porque…" give "Jo 3:16. Porque…".
            bookmarkHolder.copyButton.setTag(cur.getTitle()+ ". "+cur.getText());
            bookmarkHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    clipboard.setText(String.valueOf(v.getTag()));
                    // The confirmation is anchored to this card's itemView.
                    Snackbar.make(bookmarkHolder.itemView,
                            context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                }
            });
            // Rebuilds the preference key the bookmark is stored under as
            // prefix_book_chapter_verse, using the raw book number, not the book code. For
            // example, prefix P, book 43, chapter 3 and verse 16 give "P_43_3_16".
            bookmarkHolder.eraseButton.setTag(cur.getKeyPrefix() + "_" +cur.getBook() + "_" + cur.getChapter() + "_" + cur.getVerse());
            bookmarkHolder.eraseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Nothing is removed until the user confirms with the positive button.
                    new android.support.v7.app.AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.ebookmark))
                            .setTitle( context.getString(R.string.bookmark))
                            .setCancelable(true)
                            .setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.v("Removi", String.valueOf(v.getTag()));
                                    // Deletes the key taken from the tag, then commits and signals
                                    // the backup service, as the card handler does.
                                    editor.remove(String.valueOf(v.getTag()));
                                    editor.commit();
                                    backupManager.dataChanged();
                                    ///////////////////////////////////////////////////////////////////////////////////let's update the fragment
                                    android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
                                    // The adapter's own list is left unchanged. A new
                                    // BookmarkFragment is stacked on top to show the list without
                                    // the removed entry.
                                    activity.getSupportFragmentManager().
                                            beginTransaction().
                                            add(parent.getId(), new BookmarkFragment()).
                                            addToBackStack((String) null).
                                            commit();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                // Does nothing; the dialog dismisses itself when the button is
                                // pressed.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
            // Shares the same title-and-text string as the copy button, plus the location tags the
            // link needs.
            bookmarkHolder.shareButton.setTag(R.string.anotacoes_texto, cur.getTitle()+ ". "+cur.getText());
            bookmarkHolder.shareButton.setTag(R.string.livro, ResourceHelper.getBookCode(cur.getBook()));
            bookmarkHolder.shareButton.setTag(R.string.capitulo, cur.getChapter());
            bookmarkHolder.shareButton.setTag(R.string.versiculo, cur.getVerse());
            bookmarkHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // String.valueOf turns the book-code tag into the String that shareBookmark
                    // takes.
                    shareBookmark(String.valueOf(v.getTag(R.string.anotacoes_texto)),
                            String.valueOf(v.getTag(R.string.livro)),
                            (Integer) v.getTag(R.string.capitulo),
                            (Integer) v.getTag(R.string.versiculo));
                }
            });
        }
    }

    /**
     * Lists every activity that accepts a plain-text ACTION_SEND in a dialog. Picking an app whose
     * package name contains "facebook" shares a link with the text as the quote. Picking any other
     * app sends it the text directly.
     */
    public void shareBookmark(final String anotacoesTexto, final String livro, final Integer capitulo,final Integer versiculo) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);
        // Reversing only changes the order in which the apps appear in the dialog.
        Collections.reverse(resInfo);
        Log.v("Share", resInfo.toString());

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.share));
        // The click handler casts the entry at position which back to ResolveInfo, so this adapter
        // must expose the array entries in their given order.
        final ActionListAdapter adapter = new ActionListAdapter((Activity) context, R.layout.list_action, resInfo.toArray());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo item = (ResolveInfo) adapter.getItem(which);
                Log.v("Share", item.activityInfo.packageName);

                if (item.activityInfo.packageName.contains("facebook")) {
                    // If the share dialog cannot show link content, the tap does nothing.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        String pkg = "";
                        if ("pt_ra_paid".equals("pt_kja")) {
                            pkg = "appkja";
                        } else {
                            pkg = "app";
                        }

                        // The link path is pkg, version, book code, chapter and verse. For
                        // example, version V, book code B, chapter 3 and verse 16 give
                        // …/app/V/B/3/16.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("http://links.example/" + pkg + "/" + version + "/" + livro + "/" + String.valueOf(capitulo) + "/" + String.valueOf(versiculo)))
                                .setQuote(anotacoesTexto)
                                .build();
                        shareDialog.show(content);
                    }


                } else {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // An explicit package and class sends the text straight to the chosen
                    // activity, with no second system chooser. Only the text is sent, without the
                    // link.
                    sendIntent.setClassName(item.activityInfo.packageName, item.activityInfo.name);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, anotacoesTexto);
                    ((Activity) context).startActivity(sendIntent);
                }
            }
        });

        // The dialog is built and shown on each call; no reference to it is kept.
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}
