/*
 * Lists the push messages saved in storage, lets the user swipe rows away and opens a detail
 * screen when a row is tapped. The adapter built in fillList backs both gestures: swipes remove
 * items from it, and taps read items from the list through it. Forward navigation slides left, and
 * finish slides right so leaving looks like the reverse.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import pl.jaldevo.R;
import pl.jaldevo.adapter.PushMessagesAdapter;
import pl.jaldevo.model.PushMessage;
import pl.jaldevo.model.SavedPushMessages;
import pl.jaldevo.view.swipedismiss.SwipeDismissListViewTouchListener;

public class MessagesActivity extends AppCompatActivity
{
    private ListView list;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        
        list = (ListView) findViewById(R.id.list);
        // The empty view replaces the list whenever the adapter has no rows, including after the
        // last row is swiped away.
        list.setEmptyView(findViewById(R.id.empty));

        // Must run after list is assigned, because fillList attaches the adapter and listeners to
        // it.
        fillList();
    }
    
    private void fillList()
    {
        SavedPushMessages savedMessages = SavedPushMessages.readFromStorage(this);
        
        final PushMessagesAdapter adapter = new PushMessagesAdapter(this, savedMessages);
        list.setAdapter(adapter);
        
        SwipeDismissListViewTouchListener touchListener =
               new SwipeDismissListViewTouchListener(list,
                       new SwipeDismissListViewTouchListener.DismissCallbacks()
        {
		           @Override
                   public boolean canDismiss(int position)
                   {
                       // Every row may be swiped away; no message is protected.
                       return true;
                   }
	
		           @Override
                   public void onDismiss(ListView listView, int[] reverseSortedPositions)
                   {
			           // Positions arrive highest first, so each removal leaves lower indices
			           // valid: for [5, 2], removing row 5 first keeps row 2 in place, while
			           // removing row 2 first would shift row 5 to index 4.
			           for (int position : reverseSortedPositions)
			           {
			               PushMessage item = (PushMessage) adapter.getItem(position);
			               adapter.remove(item);
			           }
			           // Refresh once after all removals rather than after each item.
			           adapter.notifyDataSetChanged();
		           }
               });
        list.setOnTouchListener(touchListener);
        // The swipe listener supplies its own scroll listener, which the list needs in addition to
        // the touch listener.
        list.setOnScrollListener(touchListener.makeScrollListener());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The cast relies on the adapter holding only PushMessage items.
                PushMessage item = (PushMessage) parent.getItemAtPosition(position);
                startMessageActivity(item);
            }
        });
    }
    
    private void startMessageActivity(PushMessage item)
    {
        Intent intent = PushMessageActivity.createIntent(this, item);
        startActivity(intent);
        // Slide-left marks forward navigation; finish uses the slide-right pair so going back
        // animates the opposite way.
        overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_left);;
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // Called right after super.finish so the custom animation applies to this exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
