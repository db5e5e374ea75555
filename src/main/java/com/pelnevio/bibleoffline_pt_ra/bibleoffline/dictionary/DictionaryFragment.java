package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

/**
 * Dictionary screen. A grid of letter buttons lists the terms starting with the tapped letter. In
 * the Portuguese path, tapping an entry stores its book, chapter and verse and opens HomeFragment.
 */
public class DictionaryFragment extends Fragment {
    
    /**
     * The layout with the results
     */
    LinearLayout resultsLayout;


    /**
     * Entry layout so that it becomes clickable
     */
    LinearLayout[] entryLayouts;

    /**
     * TextViews to hold the dictionary definitions
     */
    TextView[] bodyViews;

    /**
     * TextViews to hold the dictionary terms
     */
    TextView[] titleViews;

    /**
     * Terms and descriptions of the results
     */
    String[] terms, descriptions;

    /**
     * The buttons with the letters
     */
    Button[] letterButtons;

    View rootView;

    /**
     * Default button background
     */
    Drawable defaultBackground;

    /**
     * The results to retrieve from search
     */
    Cursor cursor;

    /**
     * Row count
     */
    Integer resultCount;

    /**
     * An array with the letters of the alphabet
     */
    String[] letters;
    
    
    /**
     * Preferences
     */
    private SharedPreferences preferences;

    /**
     * Preferences editor
     */
    private SharedPreferences.Editor editor;    
    
    /**
     * Bible version
     */
    String bibleVersion;
    
    /**
     * Database helper for the Portuguese versions
     */
    com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper portugueseDb;
    
    /**
     * Database helper for the non-Portuguese versions
     */
    com.pelnevio.bibleoffline_pt_ra.android.data.db.PackagedDatabaseHelper sqliteDb;

    /**
     * AdView, for showing ads
     */
    private AdView adView;
    
    /**
     * Boolean to check if we should show ads or not
     */
    Boolean noAds;
    
    /**
     * Context
     */
    private Context appContext;
    
    /**
     * Theme
     */
    Integer themeMode;
    
    /**
     * BackupManager
     */
    private BackupManager backupManager;
    
    /**
     * Book code of each result
     */
    String[] bookNames;
    
    /**
     * Chapter integer to hold the results chapter
     */
    Integer[] chapters;
    
    /**
     * Verse integer to hold the results verse
     */
    Integer[] verses;
    
    /**
     * The view item container
     */
    private ViewGroup container;
   
    
    /**
     * Click listener for the letter buttons, to load their entries
     */
    private View.OnClickListener letterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	
        	// Mark only the clicked letter as pressed
        	for (int i = 0; i < letters.length; i++) {
        		
        		// Button ids are 1-based letter positions, set in onCreateView, so button i
        		// carries id i + 1.
        		if (i == v.getId() - 1) {
        			
        			letterButtons[i].setPressed(true);
        			
        		} else {
        			
        			letterButtons[i].setPressed(false);
        			
        		}
        		
        		
        	}

			// The Portuguese versions
        	if (bibleVersion.contentEquals("portuguese") || 
        			bibleVersion.contentEquals("nvipt") || 
        			bibleVersion.contentEquals("kja") || 
        			bibleVersion.contentEquals("ptrecebida") || 
        			bibleVersion.contentEquals("ptantiga") ||
        			bibleVersion.contains("sqlite")
        			) {
        		
        		// Keep this version list identical to the one in onCreateView. Only the helper
        		// chosen there is created, and the other field stays null, so the wrong loader
        		// would just leave the list empty.
        		loadPortugueseEntries(v.getContext(), v.getId());
        		
        	} else {
        		
        		loadSqliteEntries(v.getContext(), v.getId());
        		
        		
        	}
      	
            
        }

    };
    
    /**
     * The click on each entry, to take the user to the
     * referred verse
     */
    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        	
            // Id to know which entry was clicked            
            int id = v.getId();
            
            // Remap this reference to chapter 5, verse 15
            if (bookNames[id].contentEquals("41N") && chapters[id] == 78) {
            	
	           	// The arrays are changed in place, so the remapped reference stays in effect for
	           	// this list until the next letter is loaded.
	           	chapters[id] = 5; 
	           	verses[id] = 15; 
            	
            	
            }
            
            // Load the entry's book, chapter and verse
            editor.putString("livro", bookNames[id]);
            // "livro", "cap" and "ver" hold the reading position in the shared "Options" file.
            editor.putInt("cap", chapters[id]);
            editor.putInt("ver", verses[id]);
            // commit writes synchronously, so the new position is stored before HomeFragment is
            // created below.
            editor.commit();

            // Data changed
            backupManager.dataChanged();
            
            
            // Shown in the container captured in onCreateView. The back stack entry lets Back
            // return to the dictionary.
            HomeFragment homeFragment = new HomeFragment();

            // Show the home fragment in the container
            // and add the transaction to the back stack
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(container.getId(), homeFragment)
                    .addToBackStack(null).commit();
                    
            
            
        }

    };
    
    
    /**
     * Used to create a new instance of Fragment with arguments
     * 
     * @param index
     *            the fragment argument
     * @return the new Fragment
     */
    public DictionaryFragment newInstance(String index) {

    	// The index travels through setArguments, so it survives the framework recreating the
    	// fragment.
    	DictionaryFragment f = new DictionaryFragment();

        // Add the argument
        Bundle args = new Bundle();
        args.putString("DICIONARIO_FRAGMENT", index);
        f.setArguments(args);
        
        return f;
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Backup Manager
        backupManager = new BackupManager(getActivity());
        
        // Get the preferences
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        
        // Preferences Editor
        editor = preferences.edit();
        
        // Get the values we need
        themeMode = preferences.getInt("modo", 0);
        // Ads are shown unless the "compra_noads" purchase flag is true.
        noAds = preferences.getBoolean("compra_noads", false);
        bibleVersion = preferences.getString("versaob", getString(R.string.versaob));
        
        // The view item container
        this.container = container;
        
        // Save the list of tfragments
        int tfragmentSize = preferences.getInt("tfragment_size", 0);
        
        // Appends this class name to a list kept in preferences. For example, with tfragment_size
        // 3 it writes tfragment_3 and sets the size to 4. Nothing here removes entries, so the
        // list grows on every view creation.
        editor.putString("tfragment_" + tfragmentSize, this.getClass().getSimpleName().toString());
        editor.putInt("tfragment_size", tfragmentSize + 1);		        
        editor.commit();
               
        
        // The noads layout is used without looking up an adView, so adView stays null and the
        // lifecycle methods below skip it.
        if (!noAds) {
        	
        	// Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.dicionario_fragment, container, false);
        	
        	
        } else {
        	
        	// Inflate the layout for this fragment
        	rootView = inflater.inflate(R.layout.dicionario_fragment_noads, container, false);
        	
        	
        }

        // Get the layout that holds the results
        resultsLayout = (LinearLayout) rootView.findViewById(R.id.linearlayoutdic);
        
        appContext = getActivity().getApplicationContext();

        // Get the display width
        int widthDisplay = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Number of 80-pixel letter buttons that fit in one row, matching the button width set
        // below. For example, 720 px gives 9 per row, so 26 letters need ceil(26 / 9) = 3 rows.
        int widthDisplayInDp = widthDisplay  / 80;
        
        
        // The letters array
        letters = getActivity().getResources().getStringArray(R.array.alfa_arrays);
        
        // Let's calculate how many rows to make
        
        int rows = (int) Math.ceil((float) (letters.length / (double) widthDisplayInDp));
        
        Log.v("Dicionario: ",  String.valueOf(rows));
        Log.v("Dicionario: ",  String.valueOf(letters.length));

        // Our layout
        TableLayout myTable = (TableLayout) rootView.findViewById(R.id.tableLayout1);

        // And the rows
        TableRow[] myRow = new TableRow[rows];

        // Our buttons with the letters flags
        letterButtons = new Button[letters.length];

        // for rows
        for (int i = 0; i < rows; i++) {
            
            myRow[i] = new TableRow(getActivity());                        
            TableLayout.LayoutParams trp = new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            trp.setMargins(10, 10, 10, 10);

            myRow[i].setLayoutParams(trp);
            myRow[i].setPadding(1, 0, 1, 0);
            myRow[i].setGravity(Gravity.LEFT);            
            
            // The last row starts at position i * perRow + 1 and runs to the final letter, taking
            // whatever remains. With 9 per row and 26 letters, the rows hold 1-9, 10-18 and 19-26.
            if (i == rows - 1) {
            	for (int j = ((i + 1) * widthDisplayInDp) - (widthDisplayInDp - 1); j <= letters.length; j++) {
                                
                    letterButtons[j - 1] = new Button(getActivity());                                                            
                    defaultBackground = letterButtons[j - 1].getBackground();

                    letterButtons[j - 1].setText(letters[j - 1]);
                    letterButtons[j - 1].setLayoutParams(new TableRow.LayoutParams(80, TableRow.LayoutParams.WRAP_CONTENT));
                    letterButtons[j - 1].setTextSize(16);
                    letterButtons[j - 1].setPadding(0, 0, 0, 0);
                    
                    
                    letterButtons[j - 1].setGravity(Gravity.CENTER);
                    // The 1-based position doubles as the view id. The click listener and both
                    // loaders read letters[id - 1].
                    letterButtons[j - 1].setId(j);
                    letterButtons[j - 1].setOnClickListener(letterClickListener);
                    
                    myRow[i].addView(letterButtons[j - 1]);

                }
    		} else {
    			// Full row i holds positions i * perRow + 1 through (i + 1) * perRow. Row 1 with 9
    			// per row holds 10 to 18.
    			int maxLenghtInPixels = (i + 1) * widthDisplayInDp;
    			
    			// for columns
            	for (int j = maxLenghtInPixels - (widthDisplayInDp - 1); j <= maxLenghtInPixels; j++) {                
                                
                    letterButtons[j - 1] = new Button(getActivity());            

                    letterButtons[j - 1].setText(letters[j - 1]);
                    letterButtons[j - 1].setLayoutParams(new TableRow.LayoutParams(80, TableRow.LayoutParams.WRAP_CONTENT));
                    letterButtons[j - 1].setTextSize(16);
                    letterButtons[j - 1].setPadding(0, 0, 0, 0);

                    letterButtons[j - 1].setGravity(Gravity.CENTER);
                    letterButtons[j - 1].setId(j);

                    letterButtons[j - 1].setOnClickListener(letterClickListener);
                    
                    myRow[i].addView(letterButtons[j - 1]);                            

                }
    		}
            
            myTable.addView(myRow[i], new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        }
        
        // The Portuguese versions
    	if (bibleVersion.contentEquals("portuguese") || 
    			bibleVersion.contentEquals("nvipt") || 
    			bibleVersion.contentEquals("kja") || 
    			bibleVersion.contentEquals("ptrecebida") || 
    			bibleVersion.contentEquals("ptantiga") ||
    			bibleVersion.contains("sqlite")
    			) {
    		
            // Create the database helper and open the database
            portugueseDb = new com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper(getActivity());

            try {

            	// A failure to prepare the database file becomes an Error, so the screen fails to
            	// open instead of showing an empty list.
            	portugueseDb.ensureDatabase();

            } catch (IOException ioe) {

                throw new Error("Unable to create database");

            }

            try {

            	portugueseDb.openDatabase();

            } catch(SQLException sqle) {

                throw sqle;

            }
    		
    		// Starts on the first letter, which matches the button marked pressed after this
    		// block.
    		loadPortugueseEntries(appContext , 1);
    		
    	} else {
    		
            // Create the database helper and open the database
            sqliteDb = new com.pelnevio.bibleoffline_pt_ra.android.data.db.PackagedDatabaseHelper(getActivity());

            try {

            	sqliteDb.ensureDatabase();

            } catch (IOException ioe) {

                throw new Error("Unable to create database");

            }

            try {

            	sqliteDb.openDatabase();

            } catch(SQLException sqle) {

                throw sqle;

            }
    		
    		loadSqliteEntries(appContext , 1);
    		
    		
    	}
    	
		// Select the first
		letterButtons[0].setPressed(true);
		
	
		// AdMob
		if (!noAds) {
		
	    	// Get AdView and load the request
	        adView = (AdView) rootView.findViewById(R.id.adView);
	        
	        AdRequest adRequest = new AdRequest.Builder().build();
	
	        adView.loadAd(adRequest);
	        
        
		}

        getActivity().setTitle(getString(R.string.dicionario));
        
        return rootView;

    }
    
    /**
     * Fills the list for the letter at 1-based id. The list is cleared first, and any exception
     * inside ends the load quietly, leaving an empty or partial list.
     */
    private void loadPortugueseEntries(Context context, Integer id) {
    	
    	resultsLayout.removeAllViews();

        try {

        	SQLiteDatabase database = portugueseDb.getWritableDatabase();
            
        	Integer crCount = 0;
            
        	// Matches terms that begin with the letter, e.g. "termo like 'A%'". Results are sorted
        	// by term, and that order fixes every array index below.
        	if (cursor != null) {
        		cursor.close();
        	}
        	cursor = database
                    .query(
                            "dicionario",
                            new String[] { "termo", "descricao"},
                             "termo like '" + letters[id - 1]  + "%'",
                            null, null, null, "termo ASC");

            
            
            resultCount = cursor.getCount();   
            
            
            // Our arrays to hold the content
            terms = new String[resultCount];
            descriptions = new String[resultCount];
            
            bookNames = new String[resultCount];
            chapters = new Integer[resultCount];
            verses = new Integer[resultCount];
            
            // Loop the results to fill up the arrays            
            for (int i = 0; i < resultCount; i++) {

            	cursor.moveToPosition(i);
            	
            	// The book code is taken from the description text in column 1, not from the term.
            	bookNames[i] = ResourceHelper.getBookCode(cursor.getString(1));
            	
            	
            	String chapterAndVerse = cursor.getString(1).replaceFirst("(?s)^.*?(?=\\d+\\s*:\\s*\\d)", "");
            	
            	// The reference comes from the description's first colon between digits, with the
            	// text before its chapter dropped, as getBookCode does. With no colon, chapter
            	// and verse keep their defaults of 1. split drops trailing empty parts, so "Gn 1:"
            	// also keeps the defaults.
            	String[] chapterVerseParts = chapterAndVerse.split(":");
            	
            	// Initialize the first chapter
            	chapters[i] = 1;
            	// The first verse
            	verses[i] = 1;
            	
            	if (chapterVerseParts.length >= 2) {
            		
            		
            		// The chapter
            		try {
            			
            			
            			// The chapter is the last run of digits before the colon. For example,
            			// "Gn 12" gives 12, "Gn 1" gives 1 and "Sl 119" gives 119.
            			chapters[i] = Integer.parseInt(chapterVerseParts[0].replaceAll("(?s)^.*?(\\d+)\\D*$", "$1").replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
            			
            			
            		} catch (NumberFormatException e) {
            			
            			chapters[i] = 1;
            			
            		}
            		
            		// The verse
            		if (chapterVerseParts[1].length() <= 1) {
            		
            			try {
                			
                			
            				// The verse is the first one to three characters after the colon,
            				// depending on that part's length, with the same characters stripped.
            				// For example, "16, ver" gives "16," and then 16. Any other leftover
            				// character makes it fall back to 1.
            				verses[i] = Integer.parseInt(chapterVerseParts[1].substring(0,  1).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
                			
                			
                		} catch (NumberFormatException e) {
                			
                			verses[i] = 1;
                			
                		}
            			
            		} else if (chapterVerseParts[1].length() == 2) {
            			
            			try {
                			
                			
            				verses[i] = Integer.parseInt(chapterVerseParts[1].substring(0,  2).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
                			
                			
                		} catch (NumberFormatException e) {
                			
                			verses[i] = 1;
                			
                		}
            			
            		} else {
            			
            			
            			try {
                			
                			
            				verses[i] = Integer.parseInt(chapterVerseParts[1].substring(0,  3).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
                			
                			
                		} catch (NumberFormatException e) {
                			
                			verses[i] = 1;
                			
                		}
            			
            			
            		}            		
            		
            	}
            	

                // All five arrays are indexed by cursor position, which is also the entry view id
                // set below.
                terms[i] = cursor.getString(0);
                descriptions[i] = cursor.getString(1);
                

            }
            
                        
            // Layout and views for the entries list

            // LinearLayout to hold each entry, clickable, so that the user can open the referred verse
            entryLayouts = new LinearLayout[resultCount];

            // Our description textviews
            bodyViews = new TextView[resultCount];

            // Our title textviews
            titleViews = new TextView[resultCount];
            
            
            for (int i = 0; i < resultCount; i++) {
                
                Log.v("Dicionario ", terms[i]);


                entryLayouts[i] = new LinearLayout(appContext);
                entryLayouts[i].setOrientation(LinearLayout.VERTICAL);
                entryLayouts[i].setPadding(20, 0, 20, 0);
                // Only this loader makes entries clickable, so only the Portuguese path can jump
                // to a verse.
                entryLayouts[i].setOnClickListener(entryClickListener);
                // entryClickListener uses this id as the index into the arrays of the most recent
                // load.
                entryLayouts[i].setId(i);
                

                titleViews[i] = new TextView(appContext);
                titleViews[i].setText(terms[i]);
                titleViews[i].setTextSize(20);
                titleViews[i].setTypeface(Typeface.DEFAULT_BOLD);
                
                // Mode 1 keeps the theme's text color. Every other mode forces black text.
                if (themeMode != 1) {
                
                	titleViews[i].setTextColor(Color.BLACK);
                
                }
                

                bodyViews[i] = new TextView(appContext);
                bodyViews[i].setText(descriptions[i]);
                
                if (themeMode != 1) {
                
                	bodyViews[i].setTextColor(Color.BLACK);
                
                }

                View viewLine = new View(appContext);
                viewLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
                viewLine.setBackgroundColor(Color.rgb(0, 0, 0));
                
                viewLine.setPadding(0, 20, 0, 20);

                // Adds the title textview to our entry layout
                entryLayouts[i].addView(titleViews[i]);

                // Adds the description textview to our entry layout
                entryLayouts[i].addView(bodyViews[i]);
                
                // Adds the line between entries
                entryLayouts[i].addView(viewLine);
                
                // Adds the current result to the results layout   
                resultsLayout.addView(entryLayouts[i]);

            }
            
            
        } catch (Exception e) {
        	
        	
        	
        }
    	
    	
    }
    
    /**
     * Same as loadPortugueseEntries for the packaged database. Entries get no click listener here,
     * so tapping one does nothing.
     */
    private void loadSqliteEntries(Context context, Integer id) {
    	
    	resultsLayout.removeAllViews();

        try {

        	SQLiteDatabase database = sqliteDb.getWritableDatabase();
            
        	Integer crCount = 0;
            
        	// The pattern only matches terms that begin with three spaces followed by the letter.
        	if (cursor != null) {
        		cursor.close();
        	}
        	cursor = database
                    .query(
                            "dicionario",
                            new String[] { "termo", "descricao"},
                             "termo like '" + "   " + letters[id - 1]  + "%'",
                            null, null, null, "termo ASC");

            
            // The logged pattern leaves out the three-space prefix used in the query.
            Log.v("Dicionario", "termo like '" + letters[id - 1]  + "%'");
            
            resultCount = cursor.getCount();   
            
            
            // Our arrays to hold the content
            terms = new String[resultCount];
            descriptions = new String[resultCount];            
            bookNames = new String[resultCount];
            chapters = new Integer[resultCount];
            verses = new Integer[resultCount];
            
            // Loop the results to fill up the arrays            
            for (int i = 0; i < resultCount; i++) {

            	cursor.moveToPosition(i);
            	
            	bookNames[i] = ResourceHelper.getBookCode(cursor.getString(1));
            	
            	
            	String chapterAndVerse = cursor.getString(1).replaceFirst("(?s)^.*?(?=\\d+\\s*:\\s*\\d)", "");
            	
            	String[] chapterVerseParts = chapterAndVerse.split(":");
            	
            	// Initialize the first chapter
            	chapters[i] = 1;
            	// The first verse
            	verses[i] = 1;
            	
            	if (chapterVerseParts.length >= 2) {
            		
            		
            		// The chapter
            		try {
            			
            			
            			chapters[i] = Integer.parseInt(chapterVerseParts[0].replaceAll("(?s)^.*?(\\d+)\\D*$", "$1").replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
            			
            			
            		} catch (NumberFormatException e) {
            			
            			chapters[i] = 1;
            			
            		}
            		
            		// The verse
            		if (chapterVerseParts[1].length() <= 1) {
            		
            			try {
                			
                			
            				verses[i] = Integer.parseInt(chapterVerseParts[1].substring(0,  1).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
                			
                			
                		} catch (NumberFormatException e) {
                			
                			verses[i] = 1;
                			
                		}
            			
            		} else if (chapterVerseParts[1].length() == 2) {
            			
            			try {
                			
                			
            				verses[i] = Integer.parseInt(chapterVerseParts[1].substring(0,  2).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
                			
                			
                		} catch (NumberFormatException e) {
                			
                			verses[i] = 1;
                			
                		}
            			
            		} else {
            			
            			
            			try {
                			
                			
            				verses[i] = Integer.parseInt(chapterVerseParts[1].substring(0,  3).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
                			
                			
                		} catch (NumberFormatException e) {
                			
                			verses[i] = 1;
                			
                		}
            			
            			
            		}            		
            		
            	}
            	
            	
                terms[i] = cursor.getString(0);
                descriptions[i] = cursor.getString(1);
                

            }
            
                        
            // Layout and views for the entries list

            // LinearLayout to hold each entry
            entryLayouts = new LinearLayout[resultCount];

            // Our description textviews
            bodyViews = new TextView[resultCount];

            // Our title textviews
            titleViews = new TextView[resultCount];
            
            
            for (int i = 0; i < resultCount; i++) {
                
                Log.v("Dicionario ", terms[i]);


                entryLayouts[i] = new LinearLayout(appContext);
                entryLayouts[i].setOrientation(LinearLayout.VERTICAL);
                entryLayouts[i].setPadding(20, 0, 20, 0);                
                entryLayouts[i].setId(i);
                

                titleViews[i] = new TextView(appContext);
                titleViews[i].setText(terms[i]);
                titleViews[i].setTextSize(20);
                titleViews[i].setTypeface(Typeface.DEFAULT_BOLD);
                
                if (themeMode != 1) {
                
                	titleViews[i].setTextColor(Color.BLACK);
                
                }
                

                bodyViews[i] = new TextView(appContext);
                bodyViews[i].setText(descriptions[i]);
                
                if (themeMode != 1) {
                
                	bodyViews[i].setTextColor(Color.BLACK);
                
                }

                View viewLine = new View(appContext);
                viewLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
                viewLine.setBackgroundColor(Color.rgb(0, 0, 0));
                
                viewLine.setPadding(0, 20, 0, 20);

                // Adds the title textview to our entry layout
                entryLayouts[i].addView(titleViews[i]);

                // Adds the description textview to our entry layout
                entryLayouts[i].addView(bodyViews[i]);
                
                // Adds the line between entries
                entryLayouts[i].addView(viewLine);
                
                // Adds the current result to the results layout   
                resultsLayout.addView(entryLayouts[i]);

            }
            
            
        } catch (Exception e) {
        	
        	
        	
        }
    	
    	
    }

    @Override
    public void onDestroy() {

    	// Only one of the two helpers is created per view, so either may be null.
    	if (portugueseDb != null) {
    		
    		portugueseDb.close();
    		
    	}
    	
    	if (sqliteDb != null) {
    		
    		sqliteDb.close();
    		
    	}
        
      
        if (adView != null) {
            
            adView.destroy();
            
        }
    	
        super.onDestroy();

    }
    
    @Override
    public void onPause() {
        
    	if (adView != null) {
            
            adView.pause();
            
        }
    	
        super.onPause();

    }

    @Override
    public void onResume() {
        
    	if (adView != null) {
            
            adView.resume();
            
        }
        
        super.onResume();

    }
    
    @Override
    public void onStart() {

        super.onStart();

    }

    /**
     * Closes whichever database helper was opened in onCreateView. Either field may be null.
     */
    @Override
    public void onStop() {
    	
    	super.onStop();

        // Close the Portuguese versions' database
        if (portugueseDb != null) {				
		
        	portugueseDb.close();
		
        }
			
		
		// Close the other versions' database
        if (sqliteDb != null) {
        	
        	sqliteDb.close();        	
			
		
        }

    }

}
