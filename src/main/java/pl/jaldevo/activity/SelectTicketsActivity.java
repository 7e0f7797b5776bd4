/*
 * Lets the user choose tickets for one event. The Event comes from saved state or the intent, and
 * the room model is then downloaded asynchronously. On success with free seats, the screen builds
 * a cart, a numbered seat map and a not-numbered selection view. An action bar dropdown of
 * sections switches between the two views. Each cart change refreshes the menu badge, the
 * not-numbered view and a sliding summary panel, which also expands briefly the first time it
 * holds tickets. The cart screen is opened for a result, and that result can close this screen or
 * reload the room. Download errors offer a retry, and an empty room ends the screen after a
 * notice.
 */
package pl.jaldevo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.adapter.SectionsDropDownAdapter;
import pl.jaldevo.comm.RoomViewDownloader;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.apiinput.GetRoomViewInput;
import pl.jaldevo.model.room.NotNumberedSection;
import pl.jaldevo.model.room.Price;
import pl.jaldevo.model.room.RoomViewModel;
import pl.jaldevo.model.room.Seat;
import pl.jaldevo.model.room.Section;
import pl.jaldevo.model.room.SectionInterface;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.view.CartSlidingDescriptionContentView;
import pl.jaldevo.view.ManualSeatSelectionContainerView;
import pl.jaldevo.view.ManualSeatSelectionView;
import pl.jaldevo.view.NotNumberedSitSelectionView;

public class SelectTicketsActivity extends AppCompatActivity implements RoomViewDownloader.RoomViewDownloaderObserver, TicketsCart.TicketsCartChangeListener, ManualSeatSelectionView.SelectionListener
{
	/**
	 * The same key is used for the intent extra and for saved state.
	 */
	private static final String EVENT_INTENT_PARAM = "rep_id";
	/**
	 * Milliseconds the summary panel stays expanded before collapsing.
	 */
	public static final int ADDED_TICKET_BLINK_TIME = 2000;

	private ActionBar actionBar;
	private ManualSeatSelectionContainerView manualSeatSelectionContainerView;
	private TicketsCart ticketsCart;
	private NotNumberedSitSelectionView notNumberedSelectionView;
	private Event event;
	/**
	 * Ensures the panel auto-expands at most once per activity instance.
	 */
	private boolean slidingPanelWasBlinked;

	private SlidingUpPanelLayout slidingPanel;
	private View slidingPanelAnchor;
	private CartSlidingDescriptionContentView slidingPanelContent;
	
	/**
	 * Kept so sizes can be recomputed for the new screen width after rotation.
	 */
	private RoomViewModel roomModel;

	public static Intent createIntent(Context context, Event event)
	{
		Intent i = new Intent(context, SelectTicketsActivity.class);
		// onSaveInstanceState stores the same object with putSerializable under this key.
		i.putExtra(SelectTicketsActivity.EVENT_INTENT_PARAM, event);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		loadEvent(savedInstanceState);
		// Without an event there is nothing to download, so the screen closes at once.
		if (event == null)
		{
			finish();
			return;
		}
		
		initContentView();
		startDownloadRoomView();
	}
	
	@Override
	public void finish()
	{
	   super.finish();
	   overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	private void loadEvent(Bundle savedInstanceState)
	{
		// Saved state wins over the intent, so after recreation the event stored in
		// onSaveInstanceState is used.
		if(savedInstanceState != null)
		{
			event = (Event)savedInstanceState.get(EVENT_INTENT_PARAM);
		}
		else if(getIntent() != null && getIntent().getExtras() != null)
		{
			event = (Event) getIntent().getExtras().get(EVENT_INTENT_PARAM);
		}
		
		LogUtil.logI("loadEvent, event = " + event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable(EVENT_INTENT_PARAM, event);
		LogUtil.logI("onSaveInstanceState, event = " + event);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	   // Only the visible seat map is relaid out; before the download finishes, or while a
	   // not-numbered section shows, nothing happens.
	   if (manualSeatSelectionContainerView == null
	         || manualSeatSelectionContainerView.getVisibility() != View.VISIBLE)
	   {
	      return;
	   }
	   
	   // Recomputes model sizes from the new display width before the view is redrawn.
	   initRoomView(roomModel);
	   manualSeatSelectionContainerView.invalidate();
	   updateActionBar(newConfig);
	}

   private void updateActionBar(Configuration newConfig)
   {
      // Landscape hides the action bar and goes full screen; any other orientation restores both.
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getSupportActionBar().hide();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else
		{
			getSupportActionBar().show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
   }
   
   private void initContentView()
   {
	  actionBar = this.getSupportActionBar();
	  // Only the layout is set here; its views are looked up once the download succeeds.
	  setContentView(R.layout.activity_sit_maual_selection);
   }
   
   private void startDownloadRoomView()
   {
	   RoomViewDownloader downloader = new RoomViewDownloader(this, this);
	   // Cancelling the download's dialog closes this screen.
	   downloader.setOnCancelListener(new DialogInterface.OnCancelListener()
	{
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
			SelectTicketsActivity.this.finish();
			
		}
	});
	   LogUtil.logI("startDownloadRoomView="+ event);
	   // Runs on the thread pool executor so it is not queued behind other AsyncTasks; a new
	   // downloader is built on every call, including retries and reloads.
	   downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetRoomViewInput(event.repertoireId));
   }
   
   @Override
	public void onRoomDownloadError(Exception exception)
	{
		// Retry starts a fresh download; the negative choice closes the screen.
		CustomOnClickListener positiveListener = new CustomOnClickListener()
		{
			
			@Override
			public void onClick()
			{
				startDownloadRoomView();
				
			}
		};
		
		CustomOnClickListener negativeListener = new CustomOnClickListener()
		{
			
			@Override
			public void onClick()
			{
				SelectTicketsActivity.this.finish();
				
			}
		};
		DialogUtil.showRetryDialogB24(this, getString(R.string.server_error), getString(R.string.error_occured_label) , positiveListener, negativeListener);
	}
   
   @Override
   protected void onDestroy()
   {
      if( ticketsCart != null )
      {
         // Detaches this activity so the cart stops calling back into it once destroyed.
         ticketsCart.setCartChangeListener(null);
      }
      super.onDestroy();
   }

	@Override
	public void onRoomDownloadSuccess(RoomViewModel roomModel)
	{
		// A room with no free seats shows a notice whose button finishes the screen; no cart or
		// views are set up.
		if(!roomModel.hasFreeSeats())
		{
			showNoAvailableTickets();
		}
		else
		{
			initSeatsSelectionViews(roomModel);
		}
	}
	
	private void showNoAvailableTickets()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SelectTicketsActivity.this.finish();
			}
		};
		
		DialogUtil.showInfoDialog(this, getString(R.string.no_avaliable_tickets), getString(R.string.no_avaliable_tickets_label), listener);
	}

	private void initSeatsSelectionViews(RoomViewModel model)
	{
		// Stored first so onConfigurationChanged and showSection can use it later.
		roomModel = model;
		initRoomView(model);
		// The cart is bound to this repertoire and its transaction limit, and changes are reported
		// to onCartChanged.
		ticketsCart = App.createTicketsCart(model.getRepertoireId(), model.getTransactionLimit());
		ticketsCart.setCartChangeListener(this);
		manualSeatSelectionContainerView = (ManualSeatSelectionContainerView) findViewById(R.id.manualSeatSelectionContainer);
		manualSeatSelectionContainerView.setTicketsCart(ticketsCart);
		manualSeatSelectionContainerView.setSelectionListener(this);
		
		notNumberedSelectionView = (NotNumberedSitSelectionView) findViewById(R.id.nnSelectionView);
		notNumberedSelectionView.setTicketsCart(ticketsCart);
				
		// The navigation callback uses both selection views, so they are assigned before this.
		// slidingPanel is set only afterwards, which is why hideSlidingView checks it for null.
		initSectionsForSpinner(model);
		
		manualSeatSelectionContainerView.updateScene(model.isNewRoom());
		
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingPanel);
		slidingPanelAnchor = findViewById(R.id.slidingPanelAnchor);
		
		slidingPanelContent = (CartSlidingDescriptionContentView) slidingPanel.findViewById(R.id.sliding_panel_content);
	}
	
	
	private void initRoomView(RoomViewModel roomView)
	{
		// Bounds depend on the current display width and metrics, so this is repeated after each
		// rotation.
		roomView.setScreenWidth(getWindowManager().getDefaultDisplay().getWidth());
		roomView.setDisplayMetrics(getResources().getDisplayMetrics());
		roomView.invalidateBoundsAndSizes();
	}
	
	private void initSectionsForSpinner(RoomViewModel roomViewModel)
	{
		actionBar.setDisplayShowTitleEnabled(false);
		// List navigation replaces the title with a dropdown of the model's sections.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		final SectionsDropDownAdapter sectionsAdapter = new SectionsDropDownAdapter(this, roomViewModel.getSectionsForView());
		actionBar.setListNavigationCallbacks(sectionsAdapter, new ActionBar.OnNavigationListener()
		{
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId)
			{
				// Reapplies the full-screen state for the current orientation on every section
				// change.
				updateActionBar(getResources().getConfiguration());
				hideSlidingView();
   			SectionInterface section = (SectionInterface) sectionsAdapter.getItem(itemPosition);
   			showSection(section);
				return true;
			}
		});
	}
	
	private void showSection(SectionInterface section)
	{
		// A Section gets its own price list for the seat map; a NotNumberedSection initialises its
		// own view. Any other type leaves both views unchanged.
		if(section instanceof Section)
		{
			List<Price> prices = roomModel.getPricesForSection((Section)section);
			manualSeatSelectionContainerView.showSection((Section)section, prices);
		}
		else if(section instanceof NotNumberedSection)
		{
		    notNumberedSelectionView.initSeatSelection((NotNumberedSection) section);
		}
		
		updateViewsVisibility(section);
	}

	private void updateViewsVisibility(SectionInterface section)
	{
	   // Exactly one of the two views is visible for a recognised section type.
	   if(section instanceof Section)
	   {
	      manualSeatSelectionContainerView.setVisibility(View.VISIBLE);
	      notNumberedSelectionView.setVisibility(View.GONE);
	   }
	   else if(section instanceof NotNumberedSection)
	   {
	      manualSeatSelectionContainerView.setVisibility(View.GONE);
	      notNumberedSelectionView.setVisibility(View.VISIBLE);
	   }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_sit_maual_selection, menu);
		MenuItem cartItem = menu.findItem(R.id.menu_go_to_cart);
		
		// With no custom action view, the tap reaches onOptionsItemSelected instead.
		View cartItemView = MenuItemCompat.getActionView(cartItem);
		
		if (cartItemView != null)
		{
			View inflatedLayout = cartItemView.findViewById(R.id.container);
			
			inflatedLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openCart();
				}
			});
		
			TextView cartCount = (TextView) cartItemView.findViewById(R.id.cart_count);
			TextView cartPicture = (TextView) cartItemView.findViewById(R.id.checkout_text);
	
			// Until the download succeeds there is no cart, so the badge counts 0 and stays
			// hidden.
			int count = ticketsCart != null ? ticketsCart.getTicketsCount() : 0;
			if (count > 0)
			{
				cartCount.setText(String.valueOf(count));
				cartCount.setVisibility(View.VISIBLE);
				cartPicture.setVisibility(View.VISIBLE);
			} else
			{
				cartCount.setVisibility(View.GONE);
				cartPicture.setVisibility(View.GONE);
			}
		}
		
		if(event != null)
		{
         String roomUrl = event.urlViewRoom;
         MenuItem placesItem = menu.findItem(R.id.menu_item_places);
         // The places item is shown only when the event has a non-empty room URL.
         placesItem.setVisible(!TextUtils.isEmpty(roomUrl));
		}
		
		return true;
	}
	
	private void updateCartPanel()
	{
		// The panel exists only after a successful download, so earlier cart changes skip it.
		if (slidingPanel == null) return;
		
		// INVISIBLE rather than GONE keeps the anchor's space in the layout when the cart is
		// empty.
		slidingPanelAnchor.setVisibility(ticketsCart.getTicketsCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		slidingPanelContent.setAmount(ticketsCart.getCartAmountAsFloat());
		slidingPanelContent.setTickets(ticketsCart.getTicketsCount());
		if (ticketsCart.getTicketsCount() > 0)
			blinkAddedTicket();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_go_to_cart:
			openCart();
		break;
		
		case R.id.menu_item_places:
		   // These extras match the keys RoomActivity reads in onCreate and fillEventInfo.
		   Intent intent = new Intent(this, RoomActivity.class);
         intent.putExtra(RoomActivity.EVENT_NAME, event.title);
         intent.putExtra(RoomActivity.EVENT_DATETIME, event.getDateTimeString());
         intent.putExtra(RoomActivity.EVENT_ROOM_URL, event.urlViewRoom);
         intent.putExtra(RoomActivity.EVENT_TYPE, event.titleTypeId);
         intent.putExtra(RoomActivity.EVENT_ROOM_NAME, event.roomName);
         
         startActivity(intent);
         overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_left);
		}
		// Both handled cases still end with the superclass call and return its result.
		return super.onOptionsItemSelected(item);
	}
	
	private void openCart()
	{
	   hideSlidingView();
		// Request code 0 is not checked; onActivityResult acts on the result code alone.
		startActivityForResult(
		      TicketsCartActivity.createIntent(this, event),
		      0);
		
		overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_left);
	}
	
	private boolean hideSlidingView()
	{
	   // Returns true only when it actually collapsed an expanded panel, which onBackPressed
	   // relies on.
	   if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
		{
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			return true;
		}
	   
	   return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	   super.onActivityResult(requestCode, resultCode, data);
	   // The cart screen can end selection entirely or ask for a fresh room download, for example
	   // after its contents changed.
	   if (resultCode == TicketsCartActivity.RESULT_CLOSE_SELECTION)
	      finish();
	   else if (resultCode == TicketsCartActivity.RESULT_RELOAD_ROOM)
	      startDownloadRoomView();
	}
	
	@Override
	public void onSeatSelected(Seat seat)
	{

	}

	@Override
	public void onCartChanged()
	{
		// Rebuilds the menu so onCreateOptionsMenu redraws the cart count.
		invalidateOptionsMenu();
		notNumberedSelectionView.refreshView();
		updateCartPanel();
	}

	private void blinkAddedTicket()
	{
		// After the first blink, later additions only update the panel's numbers.
		if (slidingPanelWasBlinked) return;
		
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		// The collapse runs on the main thread's looper after ADDED_TICKET_BLINK_TIME, 2000 ms.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		}, ADDED_TICKET_BLINK_TIME);
		
		slidingPanelWasBlinked = true;
	}

	@Override
	public void goToCart()
	{
		openCart();
	}
	
	/**
	 * Takes a View so it can be bound from a layout's onClick attribute.
	 */
	public void toCartClicked(View view)
	{
		openCart();
	}
	
	@Override
	public void onBackPressed()
	{
		// The first back press collapses an expanded panel; only a press with the panel not
		// expanded leaves the screen.
		if (!hideSlidingView())
			super.onBackPressed();
	}
}
