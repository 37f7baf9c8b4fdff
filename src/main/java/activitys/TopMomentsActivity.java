package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.MomentAdapterActivityHelper;
import adapter.MomentViewControler;
import adapter.TopMomentArrayAdapter;
import adapter.TopMomentsEndlessAdapter;
import adapter.iMomentAction;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;

import de.syvenor.dmw.R;

import model.Moment;

public class TopMomentsActivity extends BasicListViewLayoutActivity implements ActionBar.OnNavigationListener{
	/**
	 * @puml Top Moments Klasse
	 */
	TopMomentArrayAdapter adapter = null;
	
	/**
	 * @puml Die Nested-View, die wenn sie selected ist den Top Moments by Best-Rating anzeigt.
	 */
	View selectTabBB = null;
	/**
	 * @puml Die Nested-View, die wenn sie selected ist den Top Moments by Most-Comments anzeigt.
	 */
	View selectTabMK = null;
	/**
	 * @pu Attribut für den Top Moments Filter
	 */
	private String[] topMomentFiltersValues;
	/**
	 * @pu Attribut für den Top Moments Filtermodus
	 */
	private String selectedTopMode;
	/**
	 * @pu Attribut für den selektierten TimeSpan
	 */
	private String selectedTopTimeSpan;
	/**
	 * @pu Implementierung des Interfaces iMomentAction zum reagieren auf MomentActionen
	 */
	private iMomentAction iMomentAction;
	
	/**
	 * The base onCreate already set a layout and called init and initHeader; this replaces that
	 * layout and runs both again on the new one.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		context = this;
		setContentView(R.layout.top_moments_listview_layout);
		init();
		initHeader();
		
		// Must be set before initAdapter, which passes the mode to the endless adapter; "votes"
		// matches tab 0 selected below.
		selectedTopMode = "votes";
		
		
		// Both markers must be looked up before selectTab, which calls setVisibility on them.
		selectTabBB = findViewById(R.id.markerBesteBewertung);
		selectTabMK = findViewById(R.id.markerMeisteKommentare);
		selectTab(0);
		
		// Must exist before any loadAdapter call, which builds the row adapter with it.
		iMomentAction = new MomentViewControler(context);
		
		// Must run before initAdapter: it sets selectedTopTimeSpan to the first filter value,
		// which the endless adapter receives.
		initPulldownMenu();//init Pulldown menu is adding the Spinner listener
		
		initAdapter();
		
		
	}
	public void clickHandler(View view){
		/**
		 * @puml clickHandler-Methode. Wird von den zwei clickbaren Elementen des Views aufgerufen.
		 */
		int id = view.getId();
		switch (id) {
		case R.id.tabBesteBewertung:
			selectTab(0);
			// The mode is read when loadAdapter builds the new adapter, so it has to be set first.
			selectedTopMode= "votes";
			loadAdapter();
			break;
		case R.id.tabMeisteKommentare:
			selectTab(1);
			selectedTopMode= "comments";
			loadAdapter();
			break;
		
		default:
			break;
		}
	}
	/**
	 * Only 0 and 1 change the markers; any other value leaves both as they are.
	 */
	private void selectTab(int tab){
		/**
		 * @puml Setzt den Farblichen Marker fuer die Aktive ansicht.
		 * @return void methode;
		 */
		if (tab == 0){
			selectTabBB.setVisibility(View.VISIBLE);
			selectTabMK.setVisibility(View.INVISIBLE);
		}
		else if(tab == 1){
			selectTabBB.setVisibility(View.INVISIBLE);
			selectTabMK.setVisibility(View.VISIBLE);
		}
	}
	
	private void initAdapter(){
		/**
		 * @puml Initialisiert das {@link android.widget.ListView} und den {@link android.widget.Adapter}
		 */

		TopMomentsEndlessAdapter el = (TopMomentsEndlessAdapter) getLastNonConfigurationInstance();
		
		iMomentAction iContext = new MomentViewControler(context);
		
		adapter = new TopMomentArrayAdapter(this, iContext);
		
		if(el == null){
			el = new TopMomentsEndlessAdapter(context, adapter, selectedTopTimeSpan, selectedTopMode);
		}
		setListAdapter(el);
	}
	/**
	 * Builds fresh adapters so the list restarts with the current mode and time span; the field is
	 * replaced so reloadMoment edits the list now shown.
	 */
	private void loadAdapter(){
		adapter = new TopMomentArrayAdapter(context, iMomentAction);
		TopMomentsEndlessAdapter el = new TopMomentsEndlessAdapter(context, adapter, selectedTopTimeSpan, selectedTopMode);
		setListAdapter(el);	
	}
	/**
	 * @puml {@see android.widget.Spinner}
	 */
	private void initPulldownMenu(){
		topMomentFiltersValues = getResources().getStringArray(R.array.topmoment_filter_Values);
		
		selectedTopTimeSpan = topMomentFiltersValues[0];
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(context, R.array.topmoment_filter, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
	}
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The position indexes the value array, so topmoment_filter and topmoment_filter_Values
		// must keep the same order and length.
		selectedTopTimeSpan = topMomentFiltersValues[itemPosition];
		loadAdapter();
		return true;
	}
	@Override
	protected void onResume() {
		/** 
		 * @puml {@see MomentAdapterActivityHelper} Überprüfung und ggf. Update eines Momentobjektes, wenn dieses geändert wurde.
		 */
		if(MomentAdapterActivityHelper.getLastMoment() != null && MomentAdapterActivityHelper.getLastMomentPosition() != -1){
			reloadMoment(MomentAdapterActivityHelper.getLastMoment(), MomentAdapterActivityHelper.getLastMomentPosition());
			MomentAdapterActivityHelper.resetLastMoment();
		}
		super.onResume();
	}
	/**
	 * pos must index an existing item; removing and inserting at the same index keeps the list
	 * order.
	 */
	private void reloadMoment(Moment newMomentData, int pos){
		/**
		 * @puml Ersetzt den Moment, der seit der letzten Einstellung gevotet wurde mit dem aktuellne Ergebnis
		 */
		
		  Moment mOld = adapter.getItem(pos);	  
		  adapter.remove(mOld);
		  adapter.insert(newMomentData, pos);
		  adapter.notifyDataSetChanged();
		
		
	}
	public void init() {
		/**
		 * @puml Hier wird nicht viel gemacht, da das Xml-Layout und das Listview die Elemente der Basisview bilden.
		 * @see initAdapter
		 */		
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.top_momente_button_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.top_momente_head);
	}
	/**
	 * Returns whatever list adapter is set; initAdapter casts it, so any other adapter type there
	 * throws ClassCastException.
	 */
	@Override
	public Object getLastNonConfigurationInstance() {
		return getListAdapter();
	}
}
