/*
 * Shows a chapter-by-chapter Bible reading plan: the user picks a start book, a start chapter and
 * a span of months, and the fragment spreads every chapter from that point onward across the
 * plan's days, showing one day's chapters as checkboxes. Plan settings, start and end dates and
 * per-chapter read flags live in the "Options" SharedPreferences, and plan edits are committed
 * there and announced to BackupManager. onCreateView opens the database, restores the spinners,
 * refreshes the header with updateProgress or updateProgressQuick, then runs refreshPlanState to
 * rebuild the per-day arrays and showDayVerses to draw the current day. The plan button, the
 * menu's back and forward items and the checkbox listener all act on those arrays through the
 * shared day index plano_dia. Read flags are one string with days separated by ";" and chapters
 * within a day separated by ",", each flag "0" or "1".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlanFragment extends Fragment {
	/**
	 * Chooses the ad-free layout in onCreateView and skips the banner request when true.
	 */
	Boolean adsPurchased;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
	private Context context;
	/**
	 * Read from "config_first"; false only until the first view creation stores true, and it picks
	 * updateProgress over updateProgressQuick.
	 */
	Boolean configFirst;
	String[] localBookNames;
	Spinner bookSpinner;
	Spinner chapterSpinner;
	Spinner monthSpinner;
	CheckBox[] verseCheckBoxes;
	LinearLayout checkBoxLayout;
	View planView;
	private Menu optionsMenu;
	BibleDatabaseHelper dbHelper;
    private AdView adView;
    MenuItem planDataItem;
    
    /**
     * Per-day arrays filled by refreshPlanState: index d holds day d's chapter numbers, book codes
     * and "0"/"1" read flags, each as a comma-separated list in the same chapter order.
     */
    String[] plano_r_cap;
    String[] plano_r_livro;
    String[] plano_r_sel;
    /**
     * plano_dia is the zero-based index of the day on screen; plano_size is the bound the menu's
     * back and forward items wrap around.
     */
    Integer plano_dia;
	Integer plano_size;
	Integer newsVersion;
   	Integer bibleVersion;
  	Integer lastChapter;
    String lastBook;
	
	Float fontSize;
	/**
	 * Kept so openBibleListener can add HomeFragment into the same parent view.
	 */
	private ViewGroup container;
	
	/**
	 * Spinner positions captured by the listeners and consumed by planButtonListener when a plan
	 * is saved.
	 */
	Integer bookIndex;
	Integer chapterIndex;
	Integer monthOffset;
	Boolean monthReady;
	/**
	 * Set true in onCreateView so BookListener ignores the book spinner's first selection
	 * callback.
	 */
	Boolean initialBookSelect;
	TextView devotionalDateView;
	ArrayAdapter<Integer> chapterAdapter;
	
	Integer displayMode;
	String versionName;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	   this.setHasOptionsMenu(true); 
	   
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	this.context=getActivity();
    	backupManager=new BackupManager(getActivity());	
    	prefs=getActivity().getSharedPreferences("Options",Context.MODE_PRIVATE);  
    	prefsEditor=prefs.edit();
    	
    	
    	 initialBookSelect=true;
    	 monthReady=true;
    	
    	// Last-read position and display settings; "livro", "cap" and "ver" are the same keys
    	// openBibleListener writes before switching to HomeFragment.
    	lastBook=	prefs.getString("livro", "01O");
		lastChapter=prefs.getInt("cap",1);
		displayMode=prefs.getInt("ver", 1);
		fontSize=prefs.getFloat("fonte", 18.0f);
		
		// newsVersion (key "modo") decides whether onCreateOptionsMenu tints the menu icons for
		// dark mode.
		newsVersion=prefs.getInt("modo",0);
		bibleVersion=prefs.getInt("news214", 0);
		
		adsPurchased=prefs.getBoolean("compra_noads", false);
		
		// versionName selects the book array for the spinner and the localized book names used in
		// showDayVerses.
		versionName=prefs.getString("versaob", getString(R.string.versaob));
		
		configFirst=prefs.getBoolean("config_first", false);
		
		
		this.container=container;
		
		// Appends this class's simple name under "tfragment_<n>" and bumps the stored count, so
		// each view creation adds one entry; with a count of 3 the name goes to "tfragment_3" and
		// the count becomes 4.
		int appCount=prefs.getInt("tfragment_size",0);
		prefsEditor.putString("tfragment_"+appCount, this.getClass().getSimpleName().toString());
		prefsEditor.putInt("tfragment_size", appCount+1);
   	    prefsEditor.commit(); 
   	 
		if (adsPurchased){
			planView=inflater.inflate(R.layout.plano_fragment_noads, container,false);
		}else{
			planView=inflater.inflate(R.layout.plano_fragment, container,false);
		}
    
    		dbHelper=new BibleDatabaseHelper(getActivity());
    	
    	    // A failure in ensureDatabase becomes an Error, aborting view creation instead of
    	    // continuing without data.
    	    try {
    	        dbHelper.ensureDatabase();  
    	    } catch (IOException ioe) {
    	        throw new Error("Unable to create database");
    	    }
    	 
    	    try {
    	        dbHelper.openDatabase();
    	    }catch(SQLException sqle){
    	        throw sqle;
    	    }
    	
    	
    	 //*************** DROPDOWN LISTENERS ***************
    	   
       
		int spinnerItemLayout=android.R.layout.simple_spinner_item;
        // Devices at API level 10 or lower use the app's own spinner row layout instead of the
        // platform one; both chapter-spinner builders repeat this check.
        if (android.os.Build.VERSION.SDK_INT <= 10){
        	spinnerItemLayout=R.layout.simple_2_spinner_item;
         }
        
       // Livros primeiro Spinner
       bookSpinner = (Spinner)planView.findViewById(R.id.spinner1);
       // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),ResourceHelper.getBookArrayId(versionName), spinnerItemLayout);
       // Specify the layout to use when the list of choices appears
       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       // Apply the adapter to the spinner
       
       bookSpinner.setAdapter(adapter);
       
       // The first selection callback this spinner delivers is absorbed by BookListener's
       // initialBookSelect flag, so restoring the saved book below does not reset the chapter
       // spinner built from plano_cap.
       bookSpinner.setOnItemSelectedListener(new BookListener());	      
        
       String retrieveBook=prefs.getString("plano_livro", "01O");
       
       
	   Log.i("Planos", "Transaction status: ----->"+retrieveBook) ;
       // getBookIndex turns the stored book code (default "01O") into the spinner position.
       bookSpinner.setSelection(ResourceHelper.getBookIndex(retrieveBook));
        
        // Adicionar dropdown meses, segundo Spinner
       monthSpinner= (Spinner)planView.findViewById(R.id.spinner3);
       // Create an ArrayAdapter using the string array and a default spinner layout
       ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),R.array.tempo, spinnerItemLayout);
       // Specify the layout to use when the list of choices appears
       adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       // Apply the adapter to the spinner
       
       monthSpinner.setAdapter(adapter2);
       
       monthSpinner.setOnItemSelectedListener(new MonthListener());
       
       Integer retrieveMonth=prefs.getInt("plano_month",12);
       // Stored plano_month counts months and maps to position 12 - months, mirroring
       // planButtonListener: the default 12 selects position 0, and 6 selects position 6.
       monthSpinner.setSelection( 12- (retrieveMonth) );
        
       // Fills the chapter spinner for the saved book and selects the saved chapter at position
       // plano_cap - 1.
       setupChapterSpinner(retrieveBook);
       Integer retrieveChapter=prefs.getInt("plano_cap",1);
       
       resetPlan(retrieveBook,retrieveChapter,retrieveMonth);
     
       Button button = (Button) planView.findViewById(R.id.plano_botao);
      	button.setOnClickListener(planButtonListener);
      	
      	Log.v("Planos", String.valueOf(configFirst));
      	
      	// Until config_first is stored, the full updateProgress runs, which also writes a fresh
      	// all-"0" read-flag string; afterwards only the header figures are refreshed by
      	// updateProgressQuick.
      	if (!configFirst) {
      		updateProgress();
      	}  else {
      		updateProgressQuick();
      	}
      	
      	prefsEditor.putBoolean("config_first",true);
  	    prefsEditor.commit(); 
  	    backupManager.dataChanged();
      	
      	// Must run before showDayVerses below, since it fills plano_r_cap, plano_r_livro,
      	// plano_r_sel and plano_dia from preferences and the database.
      	refreshPlanState();
        
       try {
       // plano_r_sel can come from the stored flag string and be shorter than the day index; with
       // 30 stored days and plano_dia 40, day index 29 is shown. Any exception here, such as from
       // arrays left null by a failed rebuild, is swallowed so the view is still returned.
       if (plano_r_sel.length <= plano_dia)
    	    plano_dia= plano_r_sel.length -1;
        
          showDayVerses(plano_dia, plano_r_cap[plano_dia].toString(), plano_r_livro[plano_dia].toString(), plano_r_sel[plano_dia].toString() );
     }catch (Exception e) {
   	  
     }
       
       // Anuncios
      
         
       if (!adsPurchased){
	        // The banner is only requested in the ad-supported layout; adView stays null
	        // otherwise, which the lifecycle methods check.
	        adView = (AdView) planView.findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder()
      	    .build();
	        adView.loadAd(adRequest);
       }
       
       	getActivity().setTitle(getString(R.string.plano_menu));
       
        
       	return planView;
      	
    	
    }
    
private void resetPlan( String retrieveBook,Integer retrieveChapter,Integer retrieveMonth) {
        
 
}

/**
 * Rebuilds the schedule: takes the start and end dates and start chapter from preferences, counts
 * the chapters from that chapter's first verse onward, spreads them over the plan's days and sets
 * plano_dia to today's index. Read flags are either fresh "0"s or the stored "i_plano_r_sel"
 * string split by day.
 */
private void refreshPlanState() {
		

	GregorianCalendar cal1 = new GregorianCalendar();
	Date currentTime = cal1.getTime();
	cal1.setTime(currentTime);
	
	GregorianCalendar cal2 = new GregorianCalendar();
	cal2.setTime(currentTime);
	cal2.add(Calendar.MONTH, 12);
	
	//Settings Recovery
	Integer iniDay = prefs.getInt("plano_inicial_dia",cal1.get(Calendar.DAY_OF_MONTH));
	// With no saved plan the defaults are today and twelve months from today; months are stored
	// 0-based as Calendar.MONTH returns them, which is why the display strings add 1.
	Integer iniMonth = prefs.getInt("plano_inicial_mes",cal1.get(Calendar.MONTH));
	Integer iniYear = prefs.getInt("plano_inicial_ano",cal1.get(Calendar.YEAR));
	
	Integer finDay = prefs.getInt("plano_final_dia",cal2.get(Calendar.DAY_OF_MONTH));
	Integer finMonth = prefs.getInt("plano_final_mes",cal2.get(Calendar.MONTH));
	Integer finYear = prefs.getInt("plano_final_ano",cal2.get(Calendar.YEAR));
	
	String comeca;
	String termina;
	// Despite the name, this holds the stored start chapter number (plano_cap), not a book
	// position.
	Integer bookIndex = prefs.getInt("plano_cap",1);
	String bookName = prefs.getString("plano_livro","01O");
	String plano_r_select=prefs.getString("i_plano_r_sel","0");
	Log.v("Planos", "-----------------> : "+plano_r_select);
	comeca=iniDay+"/"+(iniMonth+1)+"/"+iniYear;
	termina=finDay+"/"+(finMonth+1)+"/"+finYear;
    Log.v("Planos", "-----------------> : "+comeca+" +++++ "+termina);
	
    
    // set() changes only the date fields, so calendarini and calendarfim keep the time of day at
    // which each was created.
    GregorianCalendar calendarini = new GregorianCalendar();
    calendarini.set(iniYear, iniMonth, iniDay);

    
    GregorianCalendar calendarfim = new GregorianCalendar();
    calendarfim.set(finYear, finMonth, finDay);
    
    // calendarfim is created a moment after calendarini, so daysBetween usually returns one more
    // than the number of calendar dates between them; a start and end 31 dates apart gives 32
    // unless both were made in the same millisecond.
    long duracao=daysBetween(calendarini, calendarfim);
    	
	
	GregorianCalendar cal3 = new GregorianCalendar();
	currentTime = cal3.getTime();
	cal3.setTime(currentTime);
		
	// Because the start keeps the current time of day, daysBetween returns elapsed calendar days
	// plus one (none when both clocks read the same millisecond). Subtracting 1 gives a 0-based
	// day index, so the start day is day 0.
	plano_dia=Math.max(0, (int) daysBetween(calendarini, cal3) - 1);
	// plano_size is raised to plano_dia when today lies past the planned end, and lowered to the
	// chapter count below.
	plano_size=(int)duracao;

	
	if (plano_dia>plano_size)
		plano_size=plano_dia;
	Cursor cursor2 = null;
	
	//*****************************************
	
	// STRING QUERY  *******************************************************************************************
	
	  try {
		  
			SQLiteDatabase local_db=dbHelper.getWritableDatabase();
			// Finds the _id of verse 1 of the start chapter; the book code is bound as an argument
			// while the chapter number is concatenated into the selection. An empty result makes
			// getInt throw, which lands in the catch at the end.
			Cursor cursor = local_db.query("bible",
	        		new String[] {"_id"},
	        		"livro = ? and capitulo = '"+bookIndex+"' and versiculo = '"+"1"+"'",
	        		new String[] {bookName},null,null,null);
			
		    cursor.moveToPosition(0);
			Integer lastPos=cursor.getInt(0); 
			cursor.close();
			
			// The GROUP BY is appended to the selection, so each row is one (livro, capitulo) pair
			// with _id at or after the start verse, and the row count is the number of chapters to
			// schedule.
			cursor2 = local_db.query("bible",
	        		new String[] {"_id,capitulo,livro"},
	        		"_id >= '"+lastPos+"'"+" group by livro,capitulo",
	        		null,null,null,null);
			Integer cursorTotal=cursor2.getCount();
			// A plan never gets more days than chapters: 365 days over 50 remaining chapters
			// becomes 50 days of one chapter each, and plano_size follows.
			if ((int)duracao>cursorTotal) {
				duracao=cursorTotal;
				plano_size=(int)duracao;
			}
			
			// Base chapters per day, truncated. For example, 83 chapters over 20 days gives
			// chaptersPerDay=4, and longerDays below gets the remainder 83-80=3.
			Integer chaptersPerDay=((Float)(((float)cursorTotal/(float)duracao))).intValue();// TOTAL/DIAS: Ex:80/20->4 per iteration
			Integer longerDays=cursorTotal-(chaptersPerDay*(int)duracao);
			
			// o plano cobre pelo menos o dia atual
			int Cap_size = (int)(plano_dia>(int)duracao ? plano_dia : duracao);
		
			plano_r_cap=new String[Cap_size];
		    plano_r_livro=new String[plano_r_cap.length];
         
            boolean fresh=true;
        
           // The default "0" means no flags were stored, so a new all-"0" flag list is built in
           // step with the chapters; otherwise the stored string replaces plano_r_sel after the
           // loop.
           if (!plano_r_select.contentEquals("0")) {
            	 fresh=false;
             }else{
            	plano_r_sel=new String[plano_r_cap.length];
             }

		    Integer chapterRow=0; //chapter row counter
      		Integer dayIndex=0; //day counter
			// Each outer pass fills one day and advances dayIndex; chapterRow walks the cursor
			// rows in the order returned, so days take consecutive rows.
			while (chapterRow<cursor2.getCount()) {
					
				    // Days 0..longerDays-1, which is longerDays days, take chaptersPerDay+1 chapters
				    // each, and later days take chaptersPerDay.
				    // With 83 chapters over 20 days, days 0-2 take 5 each (15) and days 3-19 take
				    // 4 each (68). With 80 over 20 (longerDays=0), every day takes 4.
				    if (dayIndex<longerDays){
						for (int i=0;i<(chaptersPerDay+1);i++) {
							cursor2.moveToPosition(chapterRow);
							if (i==0) {
								
								// Writes are skipped once chapterRow passes the last row or
								// dayIndex passes the array, so a short final day just ends early.
								if (chapterRow<cursor2.getCount() && dayIndex<plano_r_cap.length) {
									plano_r_cap[dayIndex]=cursor2.getString(1);
									plano_r_livro[dayIndex]=cursor2.getString(2);
						            if (fresh) {
						            	plano_r_sel[dayIndex]="0";
						            }
								}
							} else {
								Log.v("Planos", "plano_r_cap.length = "+plano_r_cap.length+"  o:"+dayIndex+" Query2:"+cursor2.getPosition()+" m:"+chapterRow);
								if (chapterRow<cursor2.getCount() && dayIndex<plano_r_cap.length) {
									plano_r_cap[dayIndex]=plano_r_cap[dayIndex]+","+cursor2.getString(1);
									plano_r_livro[dayIndex]=plano_r_livro[dayIndex]+","+cursor2.getString(2);
									if (fresh) {
							            plano_r_sel[dayIndex]+=",0";
									}
								}
							}
							// chapterRow advances for every slot, even past the last row, and the
							// outer loop then ends.
							chapterRow++;
						}
						dayIndex++;
						
				    }else{
					   	
				    	// Regular days take chaptersPerDay chapters, skipping slots once the
				    	// cursor rows are used up.
				    	for (int i=0;i<chaptersPerDay;i++) {
							if (chapterRow<cursor2.getCount()) {
							
							cursor2.moveToPosition(chapterRow);	
							
							if (i==0) {
									
						                 if (chapterRow<cursor2.getCount() && dayIndex<plano_r_cap.length) {
											plano_r_cap[dayIndex]=cursor2.getString(1);
											plano_r_livro[dayIndex]=cursor2.getString(2);
											 if (fresh) {
							            	plano_r_sel[dayIndex]="0";
							            	 }
											
										}
									
								}
								else {
								
									if (chapterRow<cursor2.getCount() && dayIndex<plano_r_cap.length) {
										plano_r_cap[dayIndex]=plano_r_cap[dayIndex]+","+cursor2.getString(1);
										plano_r_livro[dayIndex]=plano_r_livro[dayIndex]+","+cursor2.getString(2);
										 if (fresh) {
												plano_r_sel[dayIndex]+=",0";
										 }
									}
								
								}
							
							chapterRow++;
							}
						}
						
						dayIndex++;
					}
		    }
			
			// Only the final slot is back-filled, copied from the one before it, when the loop
			// left it empty, as happens when Cap_size was raised to plano_dia beyond the scheduled
			// days.
			if (plano_r_cap[plano_r_cap.length-1]==null)
				plano_r_cap[plano_r_cap.length-1]=plano_r_cap[plano_r_cap.length-2];
			
			if (plano_r_livro[plano_r_livro.length-1]==null)
				plano_r_livro[plano_r_livro.length-1]=plano_r_livro[plano_r_livro.length-2];
			
			
			
			// Stored flags replace the fresh ones: one entry per day after splitting on ";", each
			// a comma list; the array length follows the stored string, not plano_r_cap.
			if (!fresh) {
				plano_r_sel = plano_r_select.split(";");
				
			}
			
			if (plano_r_sel[plano_r_sel.length-1]==null)
				plano_r_sel[plano_r_sel.length-1]=plano_r_sel[plano_r_sel.length-2];
			
			cursor2.close();
			// The helper is closed once the schedule is built.
			dbHelper.close();
			
	  } catch (Exception e) {
		  // On failure the cursor is closed and the error logged; the plan arrays keep whatever
		  // was assigned before the exception.
		  if (cursor2!=null)
			  cursor2.close();
		  Log.e("Planos", "Plan rebuild failed", e);
		  
	  }
  	
}

/**
 * Draws one day: splits the comma lists for chapters, book codes and flags, then fills
 * linearLayout1 with a bold checkbox per chapter labelled with the localized book name and chapter
 * number, checked where the flag is "1", followed by a button that opens the Bible at the day's
 * first chapter.
 */
private void showDayVerses(Integer dia,String querycapitulos,String queryLivros,String queryselect){
		
	
	String[] temp_cap;
	String[] temp_sel;
	String[] temp_livro;
  	
	temp_cap=querycapitulos.split(",");
	temp_livro=queryLivros.split(",");
	temp_sel=queryselect.split(",");
	
	localBookNames= ResourceHelper.getBookNames(versionName, context);
	
	verseCheckBoxes=new CheckBox[temp_cap.length]; 
	checkBoxLayout= (LinearLayout) planView.findViewById(R.id.linearLayout1);
    // Clearing first lets the method run again on each day change without stacking the previous
    // day's rows.
    checkBoxLayout.removeAllViews();
    
    
	for(int i=0;i< verseCheckBoxes.length; i++){
		
		  verseCheckBoxes[i] = new CheckBox(getActivity());
		  verseCheckBoxes[i].setTextSize(fontSize);
		  verseCheckBoxes[i].isFocusable();
		  verseCheckBoxes[i].setPadding(60, 0, 0, 0);
		  // The id is the chapter's position within the day, which dayCheckListener uses to pick
		  // the flag to toggle.
		  verseCheckBoxes[i].setId(i);
		  verseCheckBoxes[i].setLayoutParams( new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		  // Each book code goes through getBookIndex to index the localized names array, and the
		  // chapter number is appended after a space.
		  verseCheckBoxes[i].setText(localBookNames[ResourceHelper.getBookIndex(temp_livro[i])]+" "+temp_cap[i]);
		  verseCheckBoxes[i].setTypeface(null, Typeface.BOLD);
		  
		  // A stored flag list may hold fewer entries than the day has chapters; chapters without
		  // an entry stay unchecked.
		  if (i<temp_sel.length)
		  if (temp_sel[i].contentEquals("1")) {
		 	 verseCheckBoxes[i].setChecked(true);
		  }
		  
		  verseCheckBoxes[i].setOnClickListener(dayCheckListener);
		  
		  
		  checkBoxLayout.addView(verseCheckBoxes[i]);
		
		}
	
	
	// Adicionar botao
	
	Button testeButton = new Button(getActivity());
	// The trailing button opens HomeFragment at the day's first chapter through openBibleListener.
	testeButton.setText(getString(R.string.plano_biblia));
	testeButton.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	testeButton.setOnClickListener(openBibleListener);
	testeButton.setGravity(Gravity.CENTER);
	
	checkBoxLayout.addView(testeButton);
	
	
	if (lastChapter==null) {
		lastChapter=1;
	}
	
}





/**
 * Full header refresh: shows start and end dates, duration, elapsed days and a percentage, then
 * rebuilds the schedule into local arrays with every flag "0" and stores that as "i_plano_r_sel",
 * clearing all read marks. It runs on first configuration and from the plan button.
 */
private void updateProgress(){
		
		TextView comecaText = (TextView) planView.findViewById(R.id.comeca);
		TextView terminaText = (TextView) planView.findViewById(R.id.termina);
		TextView duracaoText = (TextView) planView.findViewById(R.id.duracao);
		TextView diaText = (TextView) planView.findViewById(R.id.dia);
		TextView concluidoText = (TextView) planView.findViewById(R.id.concluido);
		ProgressBar mProgress = (ProgressBar) planView.findViewById(R.id.progressBar1);
		


		GregorianCalendar cal1 = new GregorianCalendar();
		Date currentTime = cal1.getTime();
		cal1.setTime(currentTime);
		
		GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTime(currentTime);
		cal2.add(Calendar.MONTH, 12);
		
		//Settings Recovery
		Integer iniDay = prefs.getInt("plano_inicial_dia",cal1.get(Calendar.DAY_OF_MONTH));
		Integer iniMonth = prefs.getInt("plano_inicial_mes",cal1.get(Calendar.MONTH));
		Integer iniYear = prefs.getInt("plano_inicial_ano",cal1.get(Calendar.YEAR));
		
		Integer finDay = prefs.getInt("plano_final_dia",cal2.get(Calendar.DAY_OF_MONTH));
		Integer finMonth = prefs.getInt("plano_final_mes",cal2.get(Calendar.MONTH));
		Integer finYear = prefs.getInt("plano_final_ano",cal2.get(Calendar.YEAR));
		
		String comeca;
		String termina;
		Integer bookIndex = prefs.getInt("plano_cap",1);
		String bookName = prefs.getString("plano_livro","01O");
		
	
		comeca=iniDay+"/"+(iniMonth+1)+"/"+iniYear;
		termina=finDay+"/"+(finMonth+1)+"/"+finYear;
		
		
		GregorianCalendar calendar1 = new GregorianCalendar();
	    calendar1.set(iniYear, iniMonth, iniDay);
	   

	    GregorianCalendar calendar2 = new GregorianCalendar();
	    calendar2.set(finYear, finMonth, finDay);
	    
	    long duracao=daysBetween(calendar1, calendar2);
	    	
		
		GregorianCalendar calendarcurrent = new GregorianCalendar();
		currentTime = calendarcurrent.getTime();
		calendarcurrent.setTime(currentTime);
	    
		// Unlike refreshPlanState, the elapsed count is not reduced by one, so the start day
		// itself shows 1.
		long days=daysBetween(calendar1, calendarcurrent);
			

			
		comecaText.setText(comeca);
		terminaText.setText(termina);
		duracaoText.setText(String.valueOf(duracao));
		diaText.setText(String.valueOf(days));
		
		// Truncated integer percentage: 73 elapsed days of 365 gives 7300/365 = 20. A zero duracao
		// makes this long division throw ArithmeticException.
		long percentage=(days*100)/duracao;
		
		
		mProgress.setProgress((int)percentage);

		
		concluidoText.setText(String.valueOf(percentage)+"%");
		
		
		
		// STRING QUERY  *******************************************************************************************
		
		  try {
			  
				SQLiteDatabase local_db=dbHelper.getWritableDatabase();
				
				Log.v("Planos", "livro = '"+bookName+"' and capitulo = '"+bookIndex+"' and versiculo = '"+"1"+"'");
				
				// Same start-verse lookup and remaining-chapter query as refreshPlanState.
				Cursor cursor = local_db.query("bible",
		        		new String[] {"_id"},
		        		"livro = ? and capitulo = '"+bookIndex+"' and versiculo = '"+"1"+"'",
		        		new String[] {bookName},null,null,null);
				
				cursor.moveToPosition(0);
				Integer tamanho=10;
				Integer lastPos=cursor.getInt(0);
				cursor.close();
				
				
				
				Cursor cursor2 = local_db.query("bible",
		        		new String[] {"_id,capitulo,livro"},
		        		"_id >= '"+lastPos+"'"+" group by livro,capitulo",
		        		null,null,null,null);
				
				Log.v("Planos", "_id >= '"+lastPos+"'"+" group by livro,capitulo");
				Integer cursorTotal=cursor2.getCount();
				
				
				Log.v("Planos", "id total:"+String.valueOf(cursor2.getCount()));
				// When fewer chapters remain than days, the header is redrawn with the chapter
				// count as the duration.
				if (duracao>cursorTotal) {
					duracao=cursorTotal;
					duracaoText.setText(String.valueOf(duracao));
					diaText.setText(String.valueOf(days));
					mProgress.setProgress((int)((days*100)/duracao));
					concluidoText.setText(String.valueOf((days*100)/duracao)+"%");
					}
				
				Integer chaptersPerDay=((Float)(((float)cursorTotal/(float)duracao))).intValue();// TOTAL/DIAS: Ex:80/20->4 per iteration
				Integer longerDays=cursorTotal-(chaptersPerDay*(int)duracao);
				
				// Unlike refreshPlanState, the arrays are sized to the duration only, so the
				// stored flag string holds one entry per planned day.
				int Cap_size= (int)duracao;
				
				String[] temp_cap=new String[Cap_size];
				
				String[] temp_livro=new String[temp_cap.length];
				String[] temp_sel=new String[temp_cap.length];
				
				Log.v("Planos", "-----------------> Plano_Sel JOIN T: "+cursorTotal);
				Log.v("Planos", "-----------------> Plano_Sel JOIN INT: "+duracao);
				Log.v("Planos", "-----------------> Plano_Sel JOIN I: "+chaptersPerDay);
				Log.v("Planos", "-----------------> Plano_Sel JOIN D: "+longerDays);
				Log.v("Planos", "-----------------> Plano_Sel JOIN C: "+temp_cap.length);
				
			    Integer chapterRow=0; //chapter row counter
        		Integer dayIndex=0; //day counter
  			while (chapterRow<cursor2.getCount()) {
  					
  				    if (dayIndex<longerDays){
  						for (int i=0;i<(chaptersPerDay+1);i++) {
  							cursor2.moveToPosition(chapterRow);
 							if (i==0) {
	 							
	 							if (chapterRow<cursor2.getCount() && dayIndex<temp_cap.length) {
	 								temp_cap[dayIndex]=cursor2.getString(1);
	 								temp_livro[dayIndex]=cursor2.getString(2);
	 								temp_sel[dayIndex]="0";
	 							}
 							} else {
 								
 								if (chapterRow<cursor2.getCount() && dayIndex<temp_cap.length) {
 									temp_cap[dayIndex]=temp_cap[dayIndex]+","+cursor2.getString(1);
 									temp_livro[dayIndex]=temp_livro[dayIndex]+","+cursor2.getString(2);
 									temp_sel[dayIndex]+=",0";
 								}
 							}
  							chapterRow++;
  						}
  						dayIndex++;
  						
  				    }else{
  					   	
  				    	for (int i=0;i<chaptersPerDay;i++) {
							if (chapterRow<cursor2.getCount()) {
							
							cursor2.moveToPosition(chapterRow);	
							
							if (i==0) {
									
						                 if (chapterRow<cursor2.getCount() && dayIndex<temp_cap.length) {
											temp_cap[dayIndex]=cursor2.getString(1);
											temp_livro[dayIndex]=cursor2.getString(2);
											temp_sel[dayIndex]="0";
										}
									
								}
								else {
								
									if (chapterRow<cursor2.getCount() && dayIndex<temp_cap.length) {
										temp_cap[dayIndex]=temp_cap[dayIndex]+","+cursor2.getString(1);
										temp_livro[dayIndex]=temp_livro[dayIndex]+","+cursor2.getString(2);
										temp_sel[dayIndex]+=",0";
									}
								
								}
							
							chapterRow++;
							}
						}
						
						dayIndex++;
  					}
  		    }
				
			cursor2.close();
			if (temp_sel[temp_sel.length-1]==null)
				temp_sel[temp_sel.length-1]=temp_sel[temp_sel.length-2];
			
			if (temp_cap[temp_cap.length-1]==null)
				temp_cap[temp_cap.length-1]=temp_cap[temp_cap.length-2];
			
			if (temp_livro[temp_livro.length-1]==null)
				temp_livro[temp_livro.length-1]=temp_livro[temp_livro.length-2];
			
			// Joining with ";" yields one comma list of "0"s per day, e.g. "0,0,0;0,0,0;0,0" for 8
			// chapters over 3 days (two longer days of 3, then 2); writing it resets every read
			// mark.
			String result = TextUtils.join(";", temp_sel);
			Log.v("Planos", "-----------------> Plano_Sel JOIN: "+result);
			Log.v("Planos", "-----------------> Plano_Sel RCAP: "+temp_cap[0]);
			
			prefsEditor.putString("i_plano_r_sel",result);
			prefsEditor.commit();
			backupManager.dataChanged();
					  
		  } catch (Exception e) {
			  
		  }
  	
}



/**
 * Header-only refresh used once config_first is set: the same dates, duration, elapsed days and
 * percentage as updateProgress, with the duration capped at the remaining chapter count, and
 * nothing written to preferences.
 */
private void updateProgressQuick(){
	
	  try {

			
			TextView comecaText = (TextView) planView.findViewById(R.id.comeca);
			TextView terminaText = (TextView) planView.findViewById(R.id.termina);
			TextView duracaoText = (TextView) planView.findViewById(R.id.duracao);
			TextView diaText = (TextView) planView.findViewById(R.id.dia);
			TextView concluidoText = (TextView) planView.findViewById(R.id.concluido);
			ProgressBar mProgress = (ProgressBar) planView.findViewById(R.id.progressBar1);
			


			GregorianCalendar cal1 = new GregorianCalendar();
			Date currentTime = cal1.getTime();
			cal1.setTime(currentTime);
			
			GregorianCalendar cal2 = new GregorianCalendar();
			cal2.setTime(currentTime);
			cal2.add(Calendar.MONTH, 12);
			
			//Settings Recovery
			Integer iniDay = prefs.getInt("plano_inicial_dia",cal1.get(Calendar.DAY_OF_MONTH));
			Integer iniMonth = prefs.getInt("plano_inicial_mes",cal1.get(Calendar.MONTH));
			Integer iniYear = prefs.getInt("plano_inicial_ano",cal1.get(Calendar.YEAR));
			
			Integer finDay = prefs.getInt("plano_final_dia",cal2.get(Calendar.DAY_OF_MONTH));
			Integer finMonth = prefs.getInt("plano_final_mes",cal2.get(Calendar.MONTH));
			Integer finYear = prefs.getInt("plano_final_ano",cal2.get(Calendar.YEAR));
			
			String comeca;
			String termina;
			Integer bookIndex = prefs.getInt("plano_cap",1);
			String bookName = prefs.getString("plano_livro","01O");
			
		
			comeca=iniDay+"/"+(iniMonth+1)+"/"+iniYear;
			termina=finDay+"/"+(finMonth+1)+"/"+finYear;
			
			
			GregorianCalendar calendar1 = new GregorianCalendar();
		    calendar1.set(iniYear, iniMonth, iniDay);
		   

		    GregorianCalendar calendar2 = new GregorianCalendar();
		    calendar2.set(finYear, finMonth, finDay);
		    
		    long duracao=daysBetween(calendar1, calendar2);
		    	
			
			GregorianCalendar calendarcurrent = new GregorianCalendar();
			currentTime = calendarcurrent.getTime();
			calendarcurrent.setTime(currentTime);
		    
			long days=daysBetween(calendar1, calendarcurrent);
				

				
			comecaText.setText(comeca);
			terminaText.setText(termina);
			duracaoText.setText(String.valueOf(duracao));
			diaText.setText(String.valueOf(days));
			
			// Here the division sits inside the try, so a zero duracao ends the method after the
			// date, duration and day texts are set.
			long percentage=(days*100)/duracao;
			
			
			mProgress.setProgress((int)percentage);

			
			concluidoText.setText(String.valueOf(percentage)+"%");
			
			
			SQLiteDatabase local_db=dbHelper.getWritableDatabase();
			Log.v("Planos", "livro = '"+bookName+"' and capitulo = '"+bookIndex+"' and versiculo = '"+"1"+"'");
			Cursor cursor = local_db.query("bible",
	        		new String[] {"_id"},
	        		"livro = ? and capitulo = '"+bookIndex+"' and versiculo = '"+"1"+"'",
	        		new String[] {bookName},null,null,null);
			
			cursor.moveToPosition(0);
			Integer lastPos=cursor.getInt(0);
			cursor.close();
			
			
			
			Cursor cursor2 = local_db.query("bible",
	        		new String[] {"_id,capitulo,livro"},
	        		"_id >= '"+lastPos+"'"+" group by livro,capitulo",
	        		null,null,null,null);
			
			Log.v("Planos", "_id >= '"+lastPos+"'"+" group by livro,capitulo");
			Integer cursorTotal=cursor2.getCount();
			
			
			Log.v("Planos", "id total:"+String.valueOf(cursor2.getCount()));
			// Same cap as in updateProgress: the header is redrawn with the chapter count as the
			// duration.
			if (duracao>cursorTotal) {
				duracao=cursorTotal;
				duracaoText.setText(String.valueOf(duracao));
				diaText.setText(String.valueOf(days));
				mProgress.setProgress((int)((days*100)/duracao));
				concluidoText.setText(String.valueOf((days*100)/duracao)+"%");
				}
			
			Integer chaptersPerDay=((Float)(((float)cursorTotal/(float)duracao))).intValue();// TOTAL/DIAS: Ex:80/20->4 per iteration
			Integer E=chaptersPerDay*(int)duracao;
			Integer longerDays=cursorTotal-(E);
			cursor2.close();
			
		} catch (Exception e) {
			
		}
	    
}


	/**
	 * Builds the chapter spinner for a book code: the number of grouped rows for the book gives
	 * the chapter count n and the spinner lists 1..n, so position p means chapter p+1. The saved
	 * plano_cap is then selected, e.g. plano_cap 5 selects position 4.
	 */
	private void setupChapterSpinner(String retrieveBook) {
		
		 try {
			 
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				String queryBook = "livro = ? group by capitulo";
		
		   	  
		   	    Cursor c = db.query("bible",
		   	    		new String[] {"livro", "capitulo","versiculo","texto"},
		   	    		queryBook,
		   	    		new String[] {retrieveBook},null,null,null);
		   	    
		   	 
		   	  
		   	 Integer chapterCount=c.getCount();
		   	 Integer[] Capnums=new Integer[chapterCount];
		   	 
		   	// Only the count is needed, so the cursor is closed before the numbers are built.
		   	c.close();
		   	for(int i=0;i<chapterCount;i++){
       		 Capnums[i]=i+1;
       	   	}
		   	 
			int spinnerItemLayout=android.R.layout.simple_spinner_item;
		   	 if (android.os.Build.VERSION.SDK_INT <= 10){
		   		spinnerItemLayout=R.layout.simple_2_spinner_item;
		     }
		       
		       
		       chapterAdapter = new ArrayAdapter<Integer>(getActivity(), spinnerItemLayout,Capnums);
		       // Specify the layout to use when the list of choices appears
		       chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		       // Apply the adapter to the spinner
		       chapterSpinner = (Spinner)planView.findViewById(R.id.spinner_cap);
			   chapterSpinner.setAdapter(chapterAdapter);
			   chapterSpinner.setOnItemSelectedListener(new ChapterListener());	    
				     
					
		   	    Integer retrieveChapter=prefs.getInt("plano_cap",1);
		   	    chapterSpinner.setSelection( retrieveChapter - 1);
					
				
			} catch (Exception e) {
				
			}
  	
	}


	/**
	 * Same chapter list as setupChapterSpinner but for a newly picked book, so it selects the
	 * first chapter instead of the saved one.
	 */
	private void setupChapterSpinnerForBook(String retrieveBook) {
		
		 try {
			 
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				String queryBook = "livro = ? group by capitulo";
		
		   	  
		   	    Cursor c = db.query("bible",
		   	    		new String[] {"livro", "capitulo","versiculo","texto"},
		   	    		queryBook,
		   	    		new String[] {retrieveBook},null,null,null);
		   	    
		   	 
		   	  
		   	 Integer chapterCount=c.getCount();
		   	 Integer[] Capnums=new Integer[chapterCount];
		   	 
		   	for(int i=0;i<chapterCount;i++){
       		 Capnums[i]=i+1;
       	   	}
		   	 
			int spinnerItemLayout=android.R.layout.simple_spinner_item;
		   	 if (android.os.Build.VERSION.SDK_INT <= 10){
		   		spinnerItemLayout=R.layout.simple_2_spinner_item;
		     }
		       
		       
		       chapterAdapter = new ArrayAdapter<Integer>(getActivity(), spinnerItemLayout,Capnums);
		       // Specify the layout to use when the list of choices appears
		       chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		       // Apply the adapter to the spinner
		       chapterSpinner = (Spinner)planView.findViewById(R.id.spinner_cap);
			   chapterSpinner.setAdapter(chapterAdapter);
			   chapterSpinner.setOnItemSelectedListener(new ChapterListener());	    
				     
					
		   	    Integer retrieveChapter=prefs.getInt("plano_cap",1);
		   	    c.close();
		   	    chapterSpinner.setSelection(0);
					
				
			} catch (Exception e) {
				
			}
  	
	}

	/**
	 * Book spinner callbacks: the first one only records the position; later ones reset
	 * chapterIndex to 0 and rebuild the chapter spinner for the chosen book's code.
	 */
	public class BookListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
          
			
			
			 Log.v("Planos", "Entrei no Listener LIVRO estado: "+pos);;
			//Settear Capitulos conforme Livros Selecionados
			
			if (initialBookSelect) {
				
				initialBookSelect=false;
				bookIndex=pos;
			}
			else {
				 chapterIndex=0;
				 bookIndex=pos;
		         setupChapterSpinnerForBook(ResourceHelper.getBookCode(pos));
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		     // Do nothing.
		}
	}
	
	/**
	 * monthOffset is the raw position; planButtonListener turns it into 12 - monthOffset months.
	 */
	public class MonthListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			Log.v("Planos", "Entrei no Listener Month estado: "+monthReady);;
			monthOffset=pos;
			
			
		}

		

		@Override
		public void onNothingSelected(AdapterView parent) {
		     // Do nothing.
		}
	}
	
	
	
/**
 * chapterIndex is zero-based; the plan button saves chapterIndex + 1 as plano_cap.
 */
public class ChapterListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

			  Log.v("Planos", "Entrei no Listener CAP estado: "+pos);
			   chapterIndex=pos;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		     // Do nothing.
		}
	}



	/**
	 * Opens the Bible at the current day's first chapter: writes its chapter and book code to
	 * "cap" and "livro" with "ver" set to 1, then adds a HomeFragment into the saved container and
	 * puts the transaction on the back stack.
	 */
	private View.OnClickListener openBibleListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		      try {
		    	String[] temp=plano_r_cap[(int) plano_dia].split(",");
				String[] temp2=plano_r_livro[(int) plano_dia].split(",");
				prefsEditor.putInt("cap",Integer.parseInt(temp[0].toString()));
				prefsEditor.putInt("ver",1);
	   	    	prefsEditor.putString("livro", temp2[0]);
				prefsEditor.commit(); 
				backupManager.dataChanged();
				 //****************** FRAGMENT ****************
				  
				  getActivity().getSupportFragmentManager().beginTransaction().add(container.getId(), new HomeFragment()).addToBackStack((String) null).commit();
				 
				 
		      }catch (Exception e) {
			          
		      }
		}	
 };
 
    /**
     * Toggles the read flag of the clicked chapter in the current day, then stores the whole flag
     * string again; the checkbox id equals its position in the day, as set in showDayVerses.
     */
    private View.OnClickListener dayCheckListener=new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
	   		   try {
	   			   
	   			String [] temp= (plano_r_sel[(int) plano_dia].split(","));
	   			String [] n= (plano_r_sel[(int) plano_dia].split(","));
	   			String [] temp2= (plano_r_cap[(int) plano_dia].split(","));
	   			
	   		   // A stored day may list fewer flags than chapters, so it is padded with "0": flags
	   		   // "1" for chapters "3,4" become "1","0".
	   		   if (temp.length < temp2.length) {
	   			temp=new String[temp2.length];
	   			for(int np=0;np<temp2.length;np++){
		   			 if (np<n.length)
	   				   temp[np]=n[np]; 
		   			 else
	   				   temp[np]="0";
	   		    }
	   		   }

	   			// Only the entry at the clicked id flips between "0" and "1"; "1,0,0" with id 2
	   			// becomes "1,0,1".
	   			for(int i=0;i<temp2.length;i++){

					if (i==v.getId()){
						if (temp[i].contentEquals("0"))
							temp[i]="1";
						else
							temp[i]="0";
					}else {
					  
						temp[i]=temp[i];
						
					}
				}
	   			
	   			
	   			// resultSelect is the same array as plano_r_sel, so the in-memory flags change too
	   			// and later redraws show the toggle.
	   			String [] resultSelect= (plano_r_sel);
	   			Log.v("Planos", "-----------------> : "+String.valueOf(v.getId()));
	   			resultSelect[(int) plano_dia]=TextUtils.join(",", temp);
	   			
	   			 // Days are joined with ";" into the format refreshPlanState splits, e.g.
	   			 // "1,0,1;0,0,0".
	   			 String result = TextUtils.join(";", resultSelect);
       			 prefsEditor.putString("i_plano_r_sel",result);
       			 prefsEditor.commit();
       			 backupManager.dataChanged();
					
		   		 } catch (Exception checkBoxERROR) {
		   			  
		   		 }
				
			}	
    };
    
    /**
     * Counts the whole-day steps from startDate needed to reach or pass endDate, which rounds the
     * difference up: day 1 at 10:00 to day 3 at 09:00 gives 2, because day 2 at 10:00 is before
     * the end and day 3 at 10:00 is not. An end at or before the start gives 0. The loop runs once
     * per day counted.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

	
    /**
     * Saves the chosen plan and redraws it. Order matters: preferences are committed first,
     * updateProgress then reads them and writes all-"0" flags, refreshPlanState rebuilds the
     * arrays from those flags, and showDayVerses draws the current day.
     */
    private View.OnClickListener planButtonListener= new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {

					try {
					
						prefsEditor.putString("plano_livro", ResourceHelper.getBookCode(bookIndex.intValue()));
						prefsEditor.putInt("plano_cap",chapterIndex + 1);
						// Position p means 12 - p months: position 0 stores 12 and position 9
						// stores 3.
						prefsEditor.putInt("plano_month", 12- (monthOffset));
						
						
						GregorianCalendar cal1 = new GregorianCalendar();
						Date currentTime = cal1.getTime();
						cal1.setTime(currentTime);
						
						GregorianCalendar cal2 = new GregorianCalendar();
						// The end is this moment plus that many months; with position 6 it falls
						// six months later on the same day of the month.
						cal2.add(Calendar.MONTH, 12-monthOffset);
						
						// cal1 is created before cal2, so this count includes the extra step
						// daysBetween takes when the two clocks differ.
						long days=daysBetween(cal1, cal2);
						
						prefsEditor.putInt("plano_inicial_dia", cal1.get(Calendar.DAY_OF_MONTH));
						prefsEditor.putInt("plano_inicial_mes", cal1.get(Calendar.MONTH));
						prefsEditor.putInt("plano_inicial_ano", cal1.get(Calendar.YEAR));
						prefsEditor.putInt("plano_final_dia", cal2.get(Calendar.DAY_OF_MONTH));
						prefsEditor.putInt("plano_final_mes", cal2.get(Calendar.MONTH));
						prefsEditor.putInt("plano_final_ano", cal2.get(Calendar.YEAR));
						prefsEditor.putString("plano_duracao",String.valueOf(days));
						prefsEditor.commit();
						backupManager.dataChanged();
						
			
					} catch (Exception e) {
						
					}
					
					updateProgress();
					      
					refreshPlanState();
					
					
					try{
					      showDayVerses(plano_dia, plano_r_cap[(int) plano_dia].toString(), plano_r_livro[(int) plano_dia].toString(), plano_r_sel[(int) plano_dia].toString() );
					} catch (Exception e) {
						
					}
		
			}
		
 };

/**
 * Inflates the plan menu and sets its action-view label to the current day number, computing
 * plano_dia the same way as refreshPlanState; in dark mode each icon that has a drawable is tinted
 * white.
 */
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	try{
		
       optionsMenu = menu;
	   inflater.inflate(R.menu.plano_menu, menu);
	   planDataItem = menu.findItem(R.id.plano_data);
	
	   devotionalDateView = (TextView) MenuItemCompat
	            .getActionView(planDataItem)
	            .findViewById(R.id.devotional_data);
	  // Re-fetches the "Options" preferences and a fresh editor, replacing the fields set in
	  // onCreateView.
	  backupManager=new BackupManager(getActivity());	
	  prefs=getActivity().getSharedPreferences("Options",Context.MODE_PRIVATE);  
	  prefsEditor=prefs.edit();
	  GregorianCalendar cal1 = new GregorianCalendar();
		Date currentTime = cal1.getTime();
		cal1.setTime(currentTime);
		
		GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTime(currentTime);
		cal2.add(Calendar.MONTH, 12);
		
		//Settings Recovery
		Integer iniDay = prefs.getInt("plano_inicial_dia",cal1.get(Calendar.DAY_OF_MONTH));
		Integer iniMonth = prefs.getInt("plano_inicial_mes",cal1.get(Calendar.MONTH));
		Integer iniYear = prefs.getInt("plano_inicial_ano",cal1.get(Calendar.YEAR));
		
		Integer finDay = prefs.getInt("plano_final_dia",cal2.get(Calendar.DAY_OF_MONTH));
		Integer finMonth = prefs.getInt("plano_final_mes",cal2.get(Calendar.MONTH));
		Integer finYear = prefs.getInt("plano_final_ano",cal2.get(Calendar.YEAR));
		
		String comeca;
		String termina;
		Integer bookIndex = prefs.getInt("plano_cap",1);
		String bookName = prefs.getString("plano_livro","01O");
		Log.v("Planos", "-----------------> : "+prefs.getString("i_plano_r_sel","0"));
		
	
		comeca=iniDay+"/"+(iniMonth+1)+"/"+iniYear;
		termina=finDay+"/"+(finMonth+1)+"/"+finYear;
        Log.v("Planos", "-----------------> : "+comeca+" +++++ "+termina);
		
        
        GregorianCalendar calendar1 = new GregorianCalendar();
	    calendar1.set(iniYear, iniMonth, iniDay);
	   

	    GregorianCalendar calendar2 = new GregorianCalendar();
	    calendar2.set(finYear, finMonth, finDay);
	    
	    long duracao=daysBetween(calendar1, calendar2);
	    	
		
		GregorianCalendar calendarcurrent = new GregorianCalendar();
		currentTime = calendarcurrent.getTime();
		calendarcurrent.setTime(currentTime);
	    
		plano_dia=Math.max(0, (int) daysBetween(calendar1, calendarcurrent) - 1);
	 
        // The label is 1-based: plano_dia 0 shows 1 followed by the degree sign and the day
        // string.
        devotionalDateView.setText((plano_dia+1)+"\u00b0 "+getString(R.string.day));
        
        if (ResourceHelper.isDarkMode(newsVersion)) {
	    for (int i = 0; i < menu.size(); i++) {
	    	final Drawable drawable = menu.getItem(i).getIcon();
			// If we have a drawable then set the colour filter for our new theme ...
			if (drawable != null) {
				// mutate() gives this item its own drawable state, so the color filter does not
				// spread to other users of the same icon resource.
				drawable.mutate();
				drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white),PorterDuff.Mode.SRC_ATOP);
			}
	      }
	    }	
		 
	   } catch (Exception e) {
		  
	   }
}





/**
 * Back and forward move plano_dia through the schedule with wrap-around at plano_size, clamp it to
 * the array lengths, then redraw the label and the day's checkboxes.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {

	  switch(item.getItemId()){
	    
	    case R.id.plano_voltar:
	        try {
	    		  // Going back from day 0 wraps to the last day, e.g. plano_size 30 gives index
	    		  // 29; the clamp below then limits it to the number of stored flag days.
	    		  if (plano_dia==0)
	  	    		    plano_dia=(int)plano_size-1;
	  	    	  else
	  	    		plano_dia--; 
	  	    	  
	  	    	if (plano_dia>=plano_r_sel.length)
	        		plano_dia=plano_r_sel.length -1;
	  	    	  
	  	    	 devotionalDateView.setText((plano_dia+1)+"\u00b0 "+getString(R.string.day));
	  	    	  
	  	    	 Log.v("Planos", "-----------------> Plano_Sel VO: "+plano_dia); 
			     Log.v("Planos", "-----------------> Plano_Sel VO: "+plano_r_sel[(int) plano_dia]); 
		         Log.v("Planos", "-----------------> Plano_Sel VO: "+plano_r_livro[(int) plano_dia]); 
			     Log.v("Planos", "-----------------> Plano_Sel VO: "+plano_r_cap[(int) plano_dia]); 
			      
			      showDayVerses(plano_dia, plano_r_cap[(int) plano_dia].toString(), plano_r_livro[(int) plano_dia].toString(), plano_r_sel[(int) plano_dia].toString() );
	      }catch (Exception e) {
	   	          
	      }
          return true;
	    case R.id.plano_avancar:
	      try {
		      // Going forward from the last day wraps to 0; a result beyond the schedule arrays is
		      // clamped to the last entry, and if the flag list is still too short it falls back
		      // to 0.
		      if (plano_dia==plano_size-1)
			    plano_dia=0;
	          else
			    plano_dia++;
            
	        if (plano_dia>=plano_r_cap.length) {
	         
	        	plano_dia=plano_r_cap.length -1;
	        	
	        }
	        if (plano_r_sel.length<=plano_dia)
	        	plano_dia=0;
	          devotionalDateView.setText((plano_dia+1)+"\u00b0 "+getString(R.string.day));
	          Log.v("Planos", "-----------------> Plano_Sel VO: "+plano_r_sel[(int) plano_dia]+" - "+ plano_r_livro[(int) plano_dia] +" - "+ plano_r_cap[(int) plano_dia]); 
		      showDayVerses(plano_dia, plano_r_cap[(int) plano_dia].toString(), plano_r_livro[(int) plano_dia].toString(), plano_r_sel[(int) plano_dia].toString() );
	      }catch (Exception e) {
	        	
	    }
	      return true;
	    
	    default:
	            return super.onOptionsItemSelected(item);
	  }

}



   
/**
 * Ad lifecycle calls are skipped when adView is null, as in the ad-free layout.
 */
@Override
public void onResume(){  
        if (adView != null)
        adView.resume();
        
       	super.onResume();       		
}

/**
 * The database helper is closed whenever the fragment stops.
 */
@Override
public void onStop(){  
	    super.onStop();       		
	
	    if (dbHelper!=null)
	    dbHelper.close();
}

@Override
public void onStart(){  
    
    super.onStart();       		
}

@Override
public void onPause() {
        if (adView != null)
         adView.pause();
        
        super.onPause();
   
}

/**
 * Releases the database helper and the banner before the fragment is destroyed.
 */
@Override
public void onDestroy() {

	if (dbHelper!=null)
    dbHelper.close();

    if (adView != null)
		adView.destroy();
   
    super.onDestroy();
    
}

}
