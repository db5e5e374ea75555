/*
 * Shows and edits the reader's display and behaviour options, keeping every choice in the private
 * "Options" shared preferences. onCreateView reads the stored values, picks a layout with or
 * without an ad banner from the compra_noads flag, sets each control from its value and attaches
 * listeners; each checkbox, spinner and seek-bar listener commits its own key and, for most keys,
 * tells BackupManager the data changed. The two seek bars share this fragment as listener:
 * dragging updates the fontSize and spacing fields and their labels, and only releasing a bar
 * writes the value. Buttons start purchase-restore screens, whose results return through
 * onActivityResult, or push the versions or reading-plan fragment into the same container.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.bill.util.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity.BaseFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.VersionsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.PlanFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsFragment extends BaseFragment implements
		OnSeekBarChangeListener 
		{
	/**
	 * Font size last derived from seekBar1's progress; onProgressChanged sets it and
	 * onStopTrackingTouch saves it as the "fonte" float.
	 */
	int fontSize = 18;
	/**
	 * Spacing last derived from the spacing bar's progress; saved as the "espac" int when the bar
	 * is released.
	 */
	int spacing = 0;
	SeekBar fontSeekBar;
	SeekBar spacingSeekBar;
	Spinner fontTypeSpinner;
	TextView fontSizeValue;
	TextView spacingValue;
	TextView modeLabel;
	TextView modeMiniLabel;
	TextView tempGLabel;
	TextView tempPLabel;
	TextView sortLabel;
	TextView sortMiniLabel;
	TextView spacingGLabel;
	TextView spacingPLabel;
	TextView fontTypeLabel;
	TextView powerLabel;
	TextView powerMiniLabel;
	TextView fullLabel;
	TextView fullMiniLabel;
	TextView rtitulosFullLabel;
	TextView rtitulosMiniLabel;
	TextView pushFullLabel;
	TextView pushFullMiniLabel;
	TextView rinviteFullLabel;
	TextView rinviteMiniLabel;
	TextView rfabFull;
	TextView rfabMini;
	/**
	 * Single editor shared by every listener; each write is followed by commit(), so values are on
	 * disk before the handler returns.
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Notified with dataChanged() after most writes so the system schedules a backup of the
	 * changed preferences.
	 */
	private BackupManager bm;
	/**
	 * Read once per onCreateView; it chooses both the layout and whether an AdView is looked up
	 * and loaded.
	 */
	Boolean adsRemoved;
	/**
	 * Reset to false on each onCreateView and set true by the first successful restore result,
	 * which then suppresses the failure message for any later result.
	 */
	Boolean purchaseRestored;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Stays null when ads are removed, which is why the lifecycle overrides check it before use.
	 */
	private AdView adView;	
	private View configView;
	/**
	 * Parent passed to onCreateView, kept so the button listeners can add new fragments to the
	 * same container.
	 */
	private ViewGroup container; 
	
	     
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);        
    }
   
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	    	 		    			          
    	    	    	
    	this.context = getActivity().getApplicationContext();
    	
    	bm = new BackupManager(context);
    	
    	prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);        
        prefsEditor = prefs.edit();

        purchaseRestored = false;
        
        adsRemoved = prefs.getBoolean("compra_noads",false);
        
        this.container = container;
        
        // Guarda para salvar em back stack
    	int tfSize = prefs.getInt("tfragment_size", 0);
    	// Appends this fragment's class name under the next index and bumps the count, e.g. with
    	// tfragment_size 2 it writes tfragment_2 = "SettingsFragment" and stores 3. This runs on
    	// every onCreateView, so a recreated view appends another entry.
    	prefsEditor.putString("tfragment_"+tfSize, this.getClass().getSimpleName().toString());
    	prefsEditor.putInt("tfragment_size", (tfSize+1));
    	prefsEditor.commit();
        
    	
		 // The banner layout is used only while the no-ads purchase flag is false; otherwise the
		 // layout without the ad view is inflated.
		 if (!adsRemoved) {
       	//Configurando banner
         configView = inflater.inflate(R.layout.config, container, false);
		 } else {
			 configView = inflater.inflate(R.layout.config_noads, container, false);
		 }
    	
    	configView.findViewById(R.id.config_layout);
   	 	   	 	   	 	    	
    	// Both bars register this fragment as listener; the callbacks tell them apart by comparing
    	// the bar's id with seekBar1.
    	fontSeekBar = (SeekBar) configView.findViewById(R.id.seekBar1);
        fontSeekBar.setOnSeekBarChangeListener(this);
                       
        spacingSeekBar = (SeekBar) configView.findViewById(R.id.seekBarespac);
        spacingSeekBar.setOnSeekBarChangeListener(this);
                       
        fontSizeValue = (TextView) configView.findViewById(R.id.textView1);
        spacingValue = (TextView) configView.findViewById(R.id.textViewespac);
        modeLabel = (TextView) configView.findViewById(R.id.config_modo);
        modeMiniLabel = (TextView) configView.findViewById(R.id.config_modo_m);
        tempGLabel = (TextView) configView.findViewById(R.id.config_temp_g);
        tempPLabel = (TextView) configView.findViewById(R.id.config_temp_p);
        spacingGLabel = (TextView) configView.findViewById(R.id.config_espac_g);
        spacingPLabel = (TextView) configView.findViewById(R.id.config_espac_p);
        sortLabel = (TextView) configView.findViewById(R.id.config_sort);
        sortMiniLabel = (TextView) configView.findViewById(R.id.config_sort_m);
        fontTypeLabel = (TextView) configView.findViewById(R.id.config_fonte_type);
        powerLabel = (TextView) configView.findViewById(R.id.config_power);
        powerMiniLabel = (TextView) configView.findViewById(R.id.config_power_m);
        fullLabel = (TextView) configView.findViewById(R.id.config_full);   
        fullMiniLabel = (TextView) configView.findViewById(R.id.config_full_m);
        pushFullLabel = (TextView) configView.findViewById(R.id.push_full);   
        pushFullMiniLabel = (TextView) configView.findViewById(R.id.push_full_m);
        
        rtitulosFullLabel = (TextView) configView.findViewById(R.id.rtitulos_full);   
        rtitulosMiniLabel = (TextView) configView.findViewById(R.id.rtitulos_m);
        
        rinviteFullLabel = (TextView) configView.findViewById(R.id.rinvite_full);   
        rinviteMiniLabel = (TextView) configView.findViewById(R.id.rinvite_m);
        
        rfabFull = (TextView) configView.findViewById(R.id.rfab_full);   
        rfabMini = (TextView) configView.findViewById(R.id.rfab_m);
        
        
		if ("pt_ra_paid".equals("pt_ra_paid_bemobi")) 
		{
			rinviteFullLabel.setVisibility(View.INVISIBLE);       
			rinviteMiniLabel.setVisibility(View.INVISIBLE);    
		}	                
		
        int select_fonte_layout;        
          
        // API level 10 and below use the app's own spinner item layout; newer levels use the
        // platform's standard one.
        if(Build.VERSION.SDK_INT <= 10) {
     		   select_fonte_layout = R.layout.simple_2_spinner_item;
        } else {
        	select_fonte_layout = android.R.layout.simple_spinner_item;
        }
        
        fontTypeSpinner = (Spinner) configView.findViewById(R.id.spinnerfonte);
        ArrayAdapter<CharSequence> fontTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.fonte_arrays, select_fonte_layout);
        fontTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontTypeSpinner.setAdapter(fontTypeAdapter);
        fontTypeSpinner.setOnItemSelectedListener(new FontTypeListener());
        
        // These locals shadow the fontSize and spacing fields; the fields are only set through
        // onProgressChanged.
        float fontSize = prefs.getFloat("fonte", 18f);
        int spacing = prefs.getInt("espac", 0);
        // Inverse of the onProgressChanged mapping: a stored 18.0 gives rint(8.0)*2 = 16, and
        // 16/2+10 brings back 18.
        int progressF = (int) (Math.rint(fontSize-10)*2);
        
        int i_modo = prefs.getInt("modo", 0);
        int i_sort = prefs.getInt("sort", 0);
        int i_power = prefs.getInt("power", 0);
        int i_full = prefs.getInt("full", 0);
        int i_pushday = prefs.getInt("pushdayF", 0);
        int i_rtitulos = prefs.getInt("rtitulos", 0);
        int i_font_type = prefs.getInt("fonte_tipo", 0);
        int i_rinvite = prefs.getInt("rinvite", 0);
        int i_rfab = prefs.getInt("rfab", 0);
                       
        // The stored fonte_tipo index selects the same entry of fonte_arrays that FontTypeListener
        // saved.
        fontTypeSpinner.setSelection(i_font_type);  
        
        fontSeekBar.setProgress(progressF);  
        // Called directly so the size label and the fontSize field are filled from the stored
        // value before any drag happens.
        onProgressChanged(fontSeekBar, fontSeekBar.getProgress(), false);
        // Spacing maps to progress in steps of five, e.g. a stored 3 sets progress 15, which
        // onProgressChanged turns back into 15/5 = 3.
        spacingSeekBar.setProgress(spacing*5);
         
        CheckBox modo = (CheckBox) configView.findViewById(R.id.checkBox1);
		
        if (i_modo==0) {modo.setChecked(false);} else {modo.setChecked(true);}
    
		// Each checkbox in this block follows the same pattern: its state is set from the stored
		// 0/1 int, and a click writes 1 if the box is now checked or 0 otherwise, commits at once
		// and calls dataChanged().
		modo.setOnClickListener(new OnClickListener() {
			View configLayout = configView.findViewById(R.id.config_layout);
			@Override
			 public void onClick(View v) {
		
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				   prefsEditor.putInt("modo", 1);
				   
			 } else {
				  prefsEditor.putInt("modo", 0); 
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
		
        CheckBox sort = (CheckBox) configView.findViewById(R.id.checkBoxSort);
        
        if (i_sort==0) {sort.setChecked(false);} else {sort.setChecked(true);}
        
        sort.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
						  
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {				   
				   prefsEditor.putInt("sort", 1);				   
			 } else {				  
				  prefsEditor.putInt("sort", 0);
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
		
        CheckBox power = (CheckBox) configView.findViewById(R.id.checkBoxpower);
        
        if (i_power==0) {power.setChecked(false);} else {power.setChecked(true);}
        
        power.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
		
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				   
				   prefsEditor.putInt("power", 1);
				   
			 } else {
				  
				  prefsEditor.putInt("power", 0);
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
		
        CheckBox full = (CheckBox) configView.findViewById(R.id.checkBoxfull);
        
        if (i_full==0) {full.setChecked(false);} else {full.setChecked(true);}
        
        full.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
		
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				   prefsEditor.putInt("full", 1);
			 } else {
				  prefsEditor.putInt("full", 0);
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
        
        CheckBox pushday = (CheckBox) configView.findViewById(R.id.checkBoxpush);
        
        if (i_pushday==0) {pushday.setChecked(false);} else {pushday.setChecked(true);}
        
        // Unlike the other boxes, this one also subscribes to or unsubscribes from the "verseday"
        // messaging topic before storing pushdayF, and it does not call dataChanged().
        pushday.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				  //Google Firebase
				  FirebaseMessaging.getInstance().subscribeToTopic("verseday");
				   
				   prefsEditor.putInt("pushdayF", 1);
				   prefsEditor.commit();
				   
			 } else {
				  
				  //Google Firebase
				  FirebaseMessaging.getInstance().unsubscribeFromTopic("verseday");
				  prefsEditor.putInt("pushdayF", 0);
				  prefsEditor.commit();
				  
			}
		}
		});
        
        CheckBox rtitulos = (CheckBox) configView.findViewById(R.id.checkBox_rtitulos_full);
        
        if (i_rtitulos==0) {rtitulos.setChecked(false);} else {rtitulos.setChecked(true);}
        
        rtitulos.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				   prefsEditor.putInt("rtitulos", 1);				   
			 } else {				  
				  prefsEditor.putInt("rtitulos", 0);
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
        
        CheckBox rinvite = (CheckBox) configView.findViewById(R.id.checkBox_rinvite_full);
        
        if (i_rinvite==0) {rinvite.setChecked(false);} else {rinvite.setChecked(true);}
        
        rinvite.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				   prefsEditor.putInt("rinvite", 1);				   
			 } else {				  
				  prefsEditor.putInt("rinvite", 0);
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
                
 		if ("pt_ra_paid".equals("pt_ra_paid_bemobi")) 
 		{
 			rinvite.setVisibility(View.INVISIBLE);
 		}	                
        
        CheckBox rfab = (CheckBox) configView.findViewById(R.id.checkBox_rfab_full);
        
        if (i_rfab==0) {rfab.setChecked(false);} else {rfab.setChecked(true);}
        
        rfab.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
			 // Is the view now checked?
			 CheckBox checkBox = (CheckBox) v;
			 if (checkBox.isChecked()) {
				   prefsEditor.putInt("rfab", 1);				   
			 } else {				  
				  prefsEditor.putInt("rfab", 0);
			}
			   prefsEditor.commit();
			   bm.dataChanged();
		}
		});
              
        // Starts the purchase-restore screens handled by restoreListener.
        Button button = (Button) configView.findViewById(R.id.button1);
        button.setOnClickListener(restoreListener);
        
      	if ("pt_ra_paid".equals("pt_ra_paid") || "pt_ra_paid".equals("pt_ra_paid_bemobi")) 
      	{
      		button.setVisibility(View.INVISIBLE);
      	}	                
        
        
        Button versionsButton = (Button) configView.findViewById(R.id.button2);
        // Adds the versions list fragment on top of this one in the same container.
        versionsButton.setOnClickListener(openVersionListener);
 
        //Planos carregar novo plano
        Button resetPlanButton = (Button) configView.findViewById(R.id.button3);
        // Clears the stored reading plan and opens the plan fragment.
        resetPlanButton.setOnClickListener(resetPlanListener);
        
        
        // Banner loading is tied to the same flag that chose the layout, so adView is only looked
        // up when the banner layout was inflated.
        if (!adsRemoved) 
        {
        //Look up the AdView as a resource and load a request.
   		adView = (AdView)configView.findViewById(R.id.adView);
   		AdRequest adRequest = new AdRequest.Builder().build();
   		adView.loadAd(adRequest);
        }
   		
   		return configView;		       	
    }
      	
	 
	/**
	 * Stores the selected position as fonte_tipo, an index into fonte_arrays, and requests a
	 * backup. Because the listener is attached before setSelection runs, the spinner can report
	 * the restored selection and the same index is written back.
	 */
	public class FontTypeListener implements  AdapterView.OnItemSelectedListener {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		      prefsEditor.putInt("fonte_tipo", pos); 
		      prefsEditor.commit();		      
		      bm.dataChanged();		      
		    }
		
		    public void onNothingSelected(AdapterView parent) {
		      // Do nothing.
		    }
	 }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Progress maps to a size by integer halving plus 10, e.g. 16 gives 18 and 17 also gives
		// 18. Any bar other than seekBar1 is treated as the spacing bar, where progress/5 gives
		// the spacing, e.g. 17 gives 3.
		if (seekBar.getId() == R.id.seekBar1) {
		
			fontSize = (progress/2) + 10;
			fontSizeValue.setText(String.valueOf(fontSize));
	
		} else {
			
		spacing = (progress/5);
		spacingValue.setText(String.valueOf(spacing));
		
		
		}
			
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		// Shows "--" while the thumb is held; onStopTrackingTouch replaces it with the final
		// value.
		if (seekBar.getId() == R.id.seekBar1) {
		fontSizeValue.setText("--");
		} else {
			
		spacingValue.setText("--");
		}
		
	
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
		// Only release persists a value, so a drag writes once, using the field onProgressChanged
		// last set.
		if (seekBar.getId() == R.id.seekBar1) {
			
		fontSizeValue.setText(String.valueOf(fontSize));
		prefsEditor.putFloat("fonte", Float.valueOf(fontSize)); 
		prefsEditor.commit();
	
		} else {
			
		spacingValue.setText(String.valueOf(spacing));
		prefsEditor.putInt("espac", Integer.valueOf(spacing)); 
		prefsEditor.commit();
		
		}
		
		bm.dataChanged();
	}
	
	// Restaurar Anuncios
	private View.OnClickListener restoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Starts two restore activities back to back, code 2013 for ad removal and 2016 for
			// the audio edition; both results come back through onActivityResult. Any exception is
			// ignored, so a failure on the first launch also skips the second.
			try {
			
				//Anuncios
		    	final Intent intent = new Intent(getActivity(), RestorePurchaseActivity.class);	        
		        startActivityForResult(intent,2013);
		        
		        	//Versão com audio
		        	final Intent intent2 = new Intent(getActivity(), com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity.class);	        
		        	startActivityForResult(intent2,2016);
		        
			} catch (Exception e) {
				// Ignorado
			}
		
		}
		};
	
		
	
	//Chamando a Lista de Versões 
	private View.OnClickListener openVersionListener = new View.OnClickListener() {
	public void onClick(View v) {
		 Fragment newFragment = VersionsFragment.newInstance(1);
		 FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		
		 // Add this fragment to the container and to the back stack
		 transaction.add(container.getId(), newFragment).addToBackStack(null);
		
		 // Commit the transaction
		 transaction.commit();
	}
	};
	
	//Reset o plano
	private View.OnClickListener resetPlanListener = new View.OnClickListener() {
	// Removes every plan key, including config_first and plano_duracao, in one commit before the
	// plan fragment is added, so the new fragment finds no stored plan.
	public void onClick(View v) {     
	   prefsEditor.remove("plano_inicial_dia");
	   prefsEditor.remove("plano_inicial_mes");
	   prefsEditor.remove("plano_inicial_ano");
	   prefsEditor.remove("plano_final_dia");
       prefsEditor.remove("plano_final_mes");
       prefsEditor.remove("plano_final_ano");
       prefsEditor.remove("plano_cap");
       prefsEditor.remove("plano_livro");
       prefsEditor.remove("i_plano_r_sel");
       prefsEditor.remove("config_first");
       prefsEditor.remove("plano_duracao");
       prefsEditor.commit();
       
       bm.dataChanged();
       
       // Added to the container saved in onCreateView and put on the back stack, so Back returns
       // to these settings.
       Fragment newFragment = new PlanFragment();
       FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
       
       transaction.add(container.getId(), newFragment).addToBackStack(null);
       
		 // Commit the transaction
		 transaction.commit();
		
	}
	};
	
	 

	@Override
	public void onPause() {
		// The ad view exists only when ads are not removed, hence the null checks in these
		// lifecycle overrides.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	      
	@Override
	public void onStart() {
		super.onStart();
		    
	}
	 
	    
	@Override
	public void onStop() {
		super.onStop();
	}
	 
	// Restaurar Anuncios  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	    	
    	BillingLog.logDebug("Entrei");	       
            
        if (2013 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
            	purchaseRestored = true;
            	onAdsPurchaseRestored();
            } else if (!purchaseRestored) {
                onAdsRestoreFailed();
            }
        }   
        
        if (2016 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
            	purchaseRestored = true;
            	onNivPurchaseRestored();
            } else if (!purchaseRestored) {
                onNivRestoreFailed();
            }
        }                
    }	 
	     
    /**
     * Sets compra_noads, but the adsRemoved field and the inflated layout keep their values until
     * onCreateView runs again.
     */
    private void onAdsPurchaseRestored() {
    	 // remove ads setting	
  		prefsEditor.putBoolean("compra_noads", true);
  		prefsEditor.commit();
  		bm.dataChanged();
  		BillingLog.logDebug("Purchased restored");
  		showShort("Ads: "+getString(R.string.restore_purchase_config));
   	}
    
   	/**
   	 * Logs the failure and shows the generic restore-failed message, the same one used for the
   	 * audio edition.
   	 */
   	private void onAdsRestoreFailed() {
   		BillingLog.logDebug("Failed to restore purchase");
   		showShort(getString(R.string.restore_purchase_no_config));
   	}
   	
   	/**
   	 * Stores compra_niv and requests a backup, mirroring the ad-removal path with a different key
   	 * and message prefix.
   	 */
   	private void onNivPurchaseRestored() {
  		prefsEditor.putBoolean("compra_niv", true);
  		prefsEditor.commit();
  		bm.dataChanged();
  		BillingLog.logDebug("Purchased restored NIV");
  		showShort("NIV Live Audio: "+getString(R.string.restore_purchase_config));
   	}
    
   	private void onNivRestoreFailed() {
   		BillingLog.logDebug("Failed to restore purchase");
   		showShort(getString(R.string.restore_purchase_no_config));
   	}
 
		 
}
