/*
 * Adapts a list of notes for a RecyclerView with a single card layout. Each card shows the note's
 * reference and rendered text and carries its location in view tags. Tapping the card saves that
 * location to the shared "Options" preferences and starts the main activity. The copy and share
 * buttons act on the note text, while the edit and erase buttons are hidden at every bind.
 * shareNote offers a fixed menu of four share targets: Facebook, WhatsApp, an image, or any
 * text-sharing app.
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

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uses the raw adapter type, so onBindViewHolder casts each holder itself.
 */
public class NotesAdapter extends RecyclerView.Adapter {
    private List<NoteItem> notes;
    String version;
    String[] bookNames; 
	public Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private BackupManager backupManager;
	/**
	 * Starts false and is only read in bindNoteViewHolder, where it matters only when the list
	 * holds exactly one note.
	 */
	Boolean hideActions=false;
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from createNoteViewHolder, so this cast always holds.
		bindNoteViewHolder((NoteViewHolder)holder, position);
		
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		// There is one layout, so viewType is passed along but never decides anything.
		return createNoteViewHolder(viewGroup, viewType); 
	}
	public NotesAdapter(List<NoteItem> notes, Context context) {
		this.notes = notes;
		this.context = context;
		callbackManager = CallbackManager.Factory.create();
		// The context must be an Activity, or this cast throws.
		shareDialog = new ShareDialog((Activity) this.context);
        backupManager = new BackupManager(context);
		preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
		// Reads the same "versaob" preference as BookmarksAdapter; the version becomes a segment
		// of the shared links.
		version = preferences.getString("versaob",context.getString(R.string.versaob));
		bookNames = ResourceHelper.getBookNames(version, context); 
		editor = preferences.edit();
	}

	@Override
	public int getItemCount() {
		return notes.size();
	}

	 
	/**
	 * Updates all notes
	 */
	public void updateNotes(List<NoteItem> notes) {
	    // Copies the caller's entries into a new list, so later changes to the caller's list do
	    // not reach the adapter until the next call. notifyDataSetChanged then rebinds every row.
	    this.notes = new ArrayList<>();
	    this.notes.addAll(notes);
	    notifyDataSetChanged();
	}

	public void bindNoteViewHolder(final NoteViewHolder holder, int position) {
		final NoteItem note = notes.get(position);
		holder.title.setText(note.reference);
		holder.body.setText(Html.fromHtml(note.text));
                // String resource ids are used as tag keys. The click listener reads the location
                // back from the view rather than from the captured note.
                holder.cardView.setTag(R.string.livro, ResourceHelper.getBookCode(note.bookNumber));
                holder.cardView.setTag(R.string.capitulo, note.chapter);
                holder.cardView.setTag(R.string.versiculo, note.verse);
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        editor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                        editor.putInt("cap", (Integer) v.getTag(R.string.capitulo));
                        editor.putInt("ver", (Integer) v.getTag(R.string.versiculo));
                        // Commits synchronously, then signals the backup service, before the main
                        // activity is started.
                        editor.commit();
                        backupManager.dataChanged();
                        Intent intent = new Intent(v.getContext(), YourAppMainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }
                });
		
		// Copies the raw note text with any markup, not the rendered version shown in the card.
		holder.copyButton.setTag(note.text);
		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                clipboard.setText(String.valueOf(v.getTag()));
    			Snackbar.make(holder.itemView,
		    			context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
    			}
    		});
		// The share handler reads text and location from these tags and passes them to shareNote.
		holder.shareButton.setTag(R.string.anotacoes_texto, note.text); 
                holder.shareButton.setTag(R.string.livro, ResourceHelper.getBookCode(note.bookNumber));
		holder.shareButton.setTag(R.string.capitulo, note.chapter);
		holder.shareButton.setTag(R.string.versiculo, note.verse);
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	shareNote(String.valueOf(v.getTag(R.string.anotacoes_texto)), 
		    			 String.valueOf(v.getTag(R.string.livro)),
		    			 (Integer) v.getTag(R.string.capitulo), 
		    			 (Integer) v.getTag(R.string.versiculo));
		    }
		});
		
		// Edit and erase are set to GONE at every bind, so they take no space in the card.
		holder.editButton.setVisibility(View.GONE);
		holder.eraseButton.setVisibility(View.GONE);
		
		// Applies only when the list has exactly one note and hideActions is true. Copy and share
		// then turn INVISIBLE, and edit and erase change from GONE to INVISIBLE, so all four keep
		// their space but cannot be seen.
		if(getItemCount()==1 && hideActions){
	        holder.editButton.setVisibility(View.INVISIBLE);
			holder.copyButton.setVisibility(View.INVISIBLE);
	    	holder.shareButton.setVisibility(View.INVISIBLE);

	    	holder.eraseButton.setVisibility(View.INVISIBLE);


		}
	}

 
	/**
	 * The second parameter receives the view type from onCreateViewHolder; it is ignored.
	 */
	public NoteViewHolder createNoteViewHolder(ViewGroup viewGroup, int position) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
		.inflate(R.layout.cardnoteslayout, viewGroup, false);
		 
		return new NoteViewHolder(itemView , context);
	}
 
	public class NoteViewHolder extends RecyclerView.ViewHolder {
		
		protected TextView title; 
		protected TextView body;
		protected ImageView editButton;
		protected ImageView shareButton;
		protected ImageView copyButton;
		protected ImageView eraseButton;
		protected CardView cardView;
         
		public NoteViewHolder(View v, Context context) {
			super(v);
			// The title is looked up under the Facebook library's R id, so cardnoteslayout must
			// use that id.
			title = (TextView) v.findViewById(com.facebook.R.id.title);
			body = (TextView) v.findViewById(R.id.nota);
			editButton = (ImageView) v.findViewById(R.id.imageEdit);
			shareButton = (ImageView) v.findViewById(R.id.imageShare);
			copyButton = (ImageView) v.findViewById(R.id.imageCopy);
			eraseButton = (ImageView) v.findViewById(R.id.imageErase);
			cardView = (CardView) v.findViewById(R.id.card_view);
		}
		 
	    
	}
	/**
	 * Converts chapter and verse to strings once; every menu branch reuses them.
	 */
	public void shareNote(final String anotacoesTexto, final String livro, final int capitulo,final int versiculo) {
            final String capitulod= String.valueOf(capitulo);
            final String verdiculod= String.valueOf(versiculo);
            
		
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);
            Collections.reverse(resInfo);
            // The position of each label must match its icon below and the which values tested in
            // the click handler: 0 Facebook, 1 WhatsApp, 2 image, 3 any app.
            final String[] items =  {"Facebook","WhatsApp",context.getString(R.string.shareimagetext), 
            	context.getString(R.string.shareimageapps)};
            Integer[] icons = new Integer[]{R.drawable.facebook48,R.drawable.whatsapp48,R.drawable.photos,R.drawable.more};
            ShareOptionsAdapter shareOptiosAdapter = 
            		new ShareOptionsAdapter(context, items, icons);

            // This local dialog shadows the shareDialog field, which is why the Facebook branch
            // reaches the field through NotesAdapter.this.
            android.support.v7.app.AlertDialog shareDialog = new android.support.v7.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.share))
                    .setAdapter(shareOptiosAdapter,new DialogInterface.OnClickListener() {

                		@Override
                		public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                              Log.i("Facebook", "Entrei no log do Facebook");
                              // If link content cannot be shown, choosing Facebook does nothing.
                              if (ShareDialog.canShow(ShareLinkContent.class)) {
                                    Log.i("Facebook",
                                                "Entrei no log do Facebook 2");

                                      String pkg = "";
                                      if ("pt_ra_paid".equals("pt_kja")) {
                                          pkg = "appkja";
                                      } else {
                                          pkg = "app";
                                      }
                                      // The link path is pkg, version, book code, chapter and
                                      // verse, with the note text as the quote.
                                      ShareLinkContent content = new ShareLinkContent.Builder()
                                      .setContentUrl(Uri.parse("http://links.example/" + pkg + "/" + version + "/" + livro + "/" + capitulod + "/" + verdiculod))
                                      .setQuote(anotacoesTexto)
                                      .build();
                                      NotesAdapter.this.shareDialog.show(content);
                              }
                            }
                        if (which == 1) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The text is followed by a newline and a second link built from the
                            // version, book code, chapter and verse.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, anotacoesTexto + "\n http://textos.example/app/" + version + "/" + livro + "/" + capitulod + "/" + verdiculod);
                            sendIntent.setType("text/plain");
                            // setPackage limits the intent to that one app. If the app is missing,
                            // startActivity throws ActivityNotFoundException, which the catch
                            // swallows.
                            sendIntent.setPackage("com.whatsapp");
                            try {
                                context.startActivity(sendIntent);
                            } catch (Exception e) {}
                        }
                        if (which == 2) {
                            Intent myIntent = new Intent(context, ShareImageActivity.class);
                            // ShareImageActivity receives the location as strings under "livrod",
                            // "capd" and "verd", plus "sver" set to "0".
                            myIntent.putExtra("livrod", livro);
                            myIntent.putExtra("capd", capitulod);
                            myIntent.putExtra("verd", verdiculod);
                            myIntent.putExtra("sver", "0");
                            context.startActivity(myIntent);
                        }
                        if (which == 3) {
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, anotacoesTexto);
                            try {
                                // createChooser lets the user pick any app that accepts plain
                                // text; only the note text is sent, without a link.
                                context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                            } catch (Exception e) {
                            }
                        }
                    }
                })
                .show();
            // Both listeners are attached after show() and have empty bodies.
            shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
	}

}
