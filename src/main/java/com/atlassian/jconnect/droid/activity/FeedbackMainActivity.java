/*
 * Runs the feedback screen as a set of tabs: an optional help web page, a list of question types
 * that opens a send screen, and an inbox of reported issues, each shown with its latest comment.
 * onCreate closes the screen at once on a config error or with no network; otherwise it sets up
 * the service binder, persister, spinner, tabs and return buttons. Sizing and list filling are
 * posted so they run after layout. onResume shows cached issues, then asks the remote service,
 * whose callback replaces the list and hides the spinner.
 */
package com.atlassian.jconnect.droid.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.jconnect.droid.config.BaseConfigX;
import com.atlassian.jconnect.droid.config.JmcInit;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;
import com.atlassian.jconnect.droid.persistence.IssuePersister;
import com.atlassian.jconnect.droid.service.AbstractWrappingServiceCallback;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinder;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FeedbackMainActivity extends Activity {
    /**
     * Created in initServiceBinder and destroyed in onDestroy; stays null when onCreate finishes
     * early.
     */
    private volatile RemoteFeedbackServiceBinder feedbackServiceBinder;
    private IssuePersister issuePersister;
    /**
     * Issues behind the inbox rows; the row click handler indexes into this, so it must match the
     * adapter's row order.
     */
    private IssuesWithComments currentIssues;
    /**
     * Created only on the normal path of onCreate; shown while no real issues are available and
     * hidden by the service callback.
     */
    private ProgressDialog spinner;
    /**
     * Request code passed to startActivityForResult for the send screen and matched again in
     * onActivityResult.
     */
    private static final int FEEDBACK_SEND = 1;

    private TabHost m_tabHost;

    private volatile BaseConfigX baseConfig;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseConfig = new BaseConfigX(this);
        // On a config error the message is shown and the activity closes before any view, binder
        // or spinner is created.
        if (baseConfig.hasError()) {
        	Toast.makeText(getApplicationContext(), baseConfig.getError(), Toast.LENGTH_LONG).show();
        	finish();
        } else {
            // The same early exit applies with no network, so the later steps only ever run while
            // connected.
            if (NetworkUtils.isConnect(getApplicationContext()) == false) {
            	Toast.makeText(getApplicationContext(), R.string.jconnect_droid_no_network_tips, Toast.LENGTH_LONG).show();
            	finish();
            } else {
            	// setContentView must come before initTabHost and initSubmitButton, because both
            	// look views up by id.
            	JmcInit.start(this);
                setContentView(R.layout.jconnect_droid_feedback_main);
                initServiceBinder();
                issuePersister = new IssuePersister(this);
                initSpinner();
                initTabHost();
                initSubmitButton();
            } 
        }
    }
    
    /* Button click event */
    private void initSubmitButton() 
    {
    	/* first tab */
        Button return1 = (Button) findViewById(R.id.jconnect_droid_feedbackmain_return1);
        // Each tab page has its own return button, and all three simply close this activity.
        return1.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
        });
    	/* second tab */
        Button return2 = (Button) findViewById(R.id.jconnect_droid_feedbackmain_return2);
        return2.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
        });
    	/* third tab */
        Button return3 = (Button) findViewById(R.id.jconnect_droid_feedbackmain_return3);
        return3.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
        });
    }   
    
    /* init tabs */
    private void initTabHost() {
		// setup() is needed before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		m_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		m_tabHost.setup();
		
		// When help_url is null or empty the help tab is left out entirely, so the send tab
		// becomes index 0.
		String help_url = (String) GspConfigManager.getInstance().getCustomerServiceConfig().get("help_url");
		
		String help = getResources().getString(R.string.jconnect_droid_tab_help);
		String send = getResources().getString(R.string.jconnect_droid_create_feedback);
		String inbox = getResources().getString(R.string.jconnect_droid_feedback_inbox);
		
		// setup each tab and add to the tabhost
        if (help_url != null && !help_url.equals("")) {
            // Tags keep the names tab1 to tab3 whichever tabs exist, so code comparing tags does
            // not depend on positions.
            m_tabHost.addTab(m_tabHost.newTabSpec("tab1")
        			.setIndicator(help, getResources().getDrawable(R.drawable.jconnect_droid_main_tab_help))
        			.setContent(R.id.tabFirst));
        	m_tabHost.addTab(m_tabHost.newTabSpec("tab2")
        			.setIndicator(send, getResources().getDrawable(R.drawable.jconnect_droid_main_tab_send))
        			.setContent(R.id.tabSecond));
        	m_tabHost.addTab(m_tabHost.newTabSpec("tab3")
        			.setIndicator(inbox, getResources().getDrawable(R.drawable.jconnect_droid_main_tab_inbox))
        			.setContent(R.id.tabThird));        	
        } else {
        	m_tabHost.addTab(m_tabHost.newTabSpec("tab2")
        			.setIndicator(send, getResources().getDrawable(R.drawable.jconnect_droid_main_tab_send))
        			.setContent(R.id.tabSecond));
        	m_tabHost.addTab(m_tabHost.newTabSpec("tab3")
        			.setIndicator(inbox, getResources().getDrawable(R.drawable.jconnect_droid_main_tab_inbox))
        			.setContent(R.id.tabThird));         	
        }
        
        // Alpha 150 of 255 gives the tab area a partly see-through blue.
        m_tabHost.setBackgroundColor(Color.argb(150, 22, 70, 150));
        // Selects the help tab when it exists, otherwise the send tab.
        m_tabHost.setCurrentTab(0);
        
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab3")) {
				}
			}

		});
		
		//TabWidget
		TabWidget tw = m_tabHost.getTabWidget();
		// Loops over however many tabs were added, two or three, shrinking each icon to 40 by 40
		// pixels and nudging its title down by 3 pixels.
		for (int i = 0; i < tw.getChildCount(); i++) {
			TextView tv = (TextView) tw.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setPadding(0, 3, 0, 0);

			ImageView image = (ImageView) tw.getChildAt(i).findViewById(
					android.R.id.icon);
			image.getLayoutParams().height = 40;
			image.getLayoutParams().width = 40;
		}
		
		if (help_url != null && !help_url.equals("")) {
			WebView webView = (WebView)findViewById(R.id.jconnect_droid_feedbackmain_webview1);
			webView.loadUrl(help_url);
			// Posting defers sizing until the views are laid out, so the tab widget height read in
			// initHelpWebView is its real value rather than 0.
			webView.post(new Runnable() {	
				@Override
				public void run() {
					initHelpWebView();
				}
			});
		}
		
		ListView list = (ListView)findViewById(R.id.jconnect_droid_feedbackmain_list1);
		// Deferred for the same reason: initIssueListView reads the laid-out tab widget height.
		list.post(new Runnable() {	
			@Override
			public void run() {
				initIssueListView();
			}
		});
		
		ListView questionList = (ListView)findViewById(R.id.jconnect_droid_feedbackmain_list2);
		// The question list is filled once, after layout; its contents come only from config and
		// do not change on resume.
		questionList.post(new Runnable() {	
			@Override
			public void run() {
				showQuestionTypeList();
			}
		});
	}
    
    /*
     * onResume
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return to this screen, showing cached issues first
        // so the inbox is not empty while the server is asked.
        initLocalIssues();
        
        ListView list = (ListView)findViewById(R.id.jconnect_droid_feedbackmain_list1);
        // The server refresh is posted so it runs after onResume has returned.
        list.post(new Runnable() {	
			@Override
			public void run() {
				refreshIssuesFromServer();
			}
		});     
    }

    @Override
    protected void onDestroy() {
        // Null check covers the early-finish paths in onCreate, where no binder was made.
        if (feedbackServiceBinder != null) {
            feedbackServiceBinder.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // dismiss, unlike hide, also detaches the dialog from the window while the activity is
        // paused.
        spinner.dismiss();
    }


    private void initLocalIssues() {
        currentIssues = issuePersister.getIssues();
        // A dummy result means nothing usable is cached, so the spinner stays up until the server
        // callback hides it.
        if (!IssuesWithComments.isDummyIssues(currentIssues)) {
            showIssues(currentIssues);
        } else {
            showSpinner();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.jconnect_feedback_inbox_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Manual refresh repeats the resume sequence: spinner, cached issues, then a server
        // request.
        if (itemId == R.id.jconnect_droid_feedbackinbox_refresh) {
            showSpinner();
            initLocalIssues();
            refreshIssuesFromServer();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        switch(requestCode) {
            case FEEDBACK_SEND:
                // Only RESULT_OK from the send screen closes this screen too; cancelling leaves
                // the user on the tabs.
                if(resultCode == Activity.RESULT_OK)
                {
                    finish();
                }
                break;
        }
    }

    private void initIssueListView() {
        ListView list = (ListView)findViewById(R.id.jconnect_droid_feedbackmain_list1);
        
        TextView title2 = (TextView)findViewById(R.id.jconnect_droid_feedbackmain_title2);
        // List height = visible frame height - tab widget height - title height, e.g. 1200 - 100 -
        // 60 = 1040 pixels. If the title uses WRAP_CONTENT or MATCH_PARENT, this reads -2 or -1,
        // which adds 2 or 1 to the result.
        int title_height = title2.getLayoutParams().height;
        String str1 = "title_height="+title_height;
        Log.d("initListView",str1);
        int tabwidget_height = m_tabHost.getTabWidget().getHeight();
        str1 = "tabwidget_height="+tabwidget_height;
        Log.d("initListView",str1);     
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int view_height = frame.height();
        str1 = "view_height="+view_height;
        Log.d("initListView",str1);
        
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = view_height - tabwidget_height - title_height;
        
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                // The index maps straight to an issue because showIssues builds exactly one row
                // per issue, in the same order.
                Issue selected = currentIssues.issues().get(index);
                Intent intent = new Intent(FeedbackMainActivity.this, ViewFeedbackMainActivity.class);
                intent.putExtra("com.atlassian.jconnect.droid.issue", selected);
                FeedbackMainActivity.this.startActivity(intent);
            }
        });
    }
    
    /*
     * init the help url webview
     */
    private void initHelpWebView() 
    {
        WebView webView = (WebView)findViewById(R.id.jconnect_droid_feedbackmain_webview1);

        TextView title3 = (TextView)findViewById(R.id.jconnect_droid_feedbackmain_title3);
        // Same height formula as initIssueListView, using this tab's own title view instead.
        int title_height = title3.getLayoutParams().height;
        String str1 = "title_height="+title_height;
        Log.d("initWebView",str1);
        int tabwidget_height = m_tabHost.getTabWidget().getHeight();
        str1 = "tabwidget_height="+tabwidget_height;
        Log.d("initWebView",str1);         
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int view_height = frame.height();
        str1 = "view_height="+view_height;
        Log.d("initWebView",str1);
        
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = view_height - tabwidget_height - title_height;
    }
    
    /* show issue */
    private void showIssues(IssuesWithComments issues) {
        // checkNotNull throws on null; storing the list here keeps the click handler's indices in
        // step with the new rows.
        currentIssues = Preconditions.checkNotNull(issues);
        
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        String feedbackContent = ""; 
        for (Issue issue : currentIssues.issues()) {
        	// The preview is the newest comment, taken as the last one in iteration order; issues
        	// with no comments show the "no response" string instead.
        	if (!Iterables.isEmpty(issue.getComments())) {
        		feedbackContent = Iterables.getLast(issue.getComments()).getText();
            } else {        	
                feedbackContent = getString(R.string.jconnect_droid_no_response);
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.jconnect_droid_main_list_chat);          
            map.put("ItemTitle", issue.getTitle());
            map.put("ItemDate", formatDateUpdated(issue.getDateUpdated()));
            map.put("ItemText", feedbackContent);
            listItem.add(map);
        }
       
        ListView list = (ListView)findViewById(R.id.jconnect_droid_feedbackmain_list1);
        // Clears the old adapter before the new one built from the fresh rows is attached.
        list.setAdapter(null);
        
        // Keys and view ids pair up by position; SimpleAdapter sets the integer under ItemImage as
        // an image resource and the other values as text.
        String[] from = {"ItemImage","ItemTitle","ItemDate","ItemText"};
        int[] to = {R.id.jconnect_droid_feedbackmain_ItemImage,R.id.jconnect_droid_feedbackmain_issuesummary,
                    R.id.jconnect_droid_feedbackmain_update_date,R.id.jconnect_droid_feedbackmain_last_comment_ellipsis};
        SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
                     R.layout.jconnect_droid_feedback_main_listitem,
                     from,
                     to);
        list.setAdapter(listItemAdapter);    
    }
    
    /* show question list */
    private void showQuestionTypeList() {
    	String question_list = (String) GspConfigManager.getInstance().getCustomerServiceConfig().get("question_list");
    	// Expects a value shaped like ["Bug","Payment"]: the first and last characters are cut
    	// off, quotes are removed, and the rest is split on commas, giving Bug and Payment. Spaces
    	// after commas are kept.
    	question_list = question_list.substring(1, question_list.length() - 1);
    	question_list = question_list.replaceAll("\"", "");
    	final String [] typeList = question_list.split(",");
    	
    	String info = "question_list=" + question_list;
    	Log.d("initQuestionType", info);

    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    	for (String type: typeList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemType", type);
			listItem.add(map);
    	}

    	ListView list = (ListView)findViewById(R.id.jconnect_droid_feedbackmain_list2);   
    	list.setAdapter(null);
	        
    	String [] from ={"ItemType"};
    	int [] to = {R.id.jconnect_droid_feedbackmain_ques_type};
    	SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem, R.layout.jconnect_droid_feedback_main_listitem1,  from,to);
	        
    	list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int index, long id) {
					// typeList and the rows share order, one row per entry, so the index selects
					// the tapped type.
					String selected = typeList[index];
					Intent intent = new Intent(FeedbackMainActivity.this, FeedbackSendActivity.class);
					intent.putExtra("jira_question_type", selected);
					// Started for a result so onActivityResult can close this screen after a
					// successful send.
					startActivityForResult(intent, FEEDBACK_SEND);
				}
		});
    }

    /**
     * A null date becomes an empty string; otherwise the date is formatted as year-month-day using
     * the device's default time zone.
     */
    private String formatDateUpdated(Date dateUpdated) {
        String s;
        if(dateUpdated == null)
        {
        	s = "";
        }
        else
        {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
            s = sdf.format(dateUpdated);
        }
        return s;
    }

    public void showSpinner() {
        spinner.show();
    }

    /**
     * hide keeps the dialog so a later showSpinner can reuse it; onPause uses dismiss instead.
     */
    public void hideSpinner() {
        spinner.hide();
    }

    private void initServiceBinder() {
        feedbackServiceBinder = new RemoteFeedbackServiceBinder(this);
        // Done in onCreate, before the onResume refresh calls getService on this binder.
        feedbackServiceBinder.init();
    }

    private void initSpinner() {
        spinner = new ProgressDialog(this);
        spinner.setTitle(R.string.jconnect_droid_updating_feedback_inbox);
        spinner.setIndeterminate(true);
        spinner.setMessage(getResources().getText(R.string.jconnect_droid_refreshing_feedback));
    }

    public void refreshIssuesFromServer() {
        // The indicator is switched off again in both callback outcomes.
        setProgressBarIndeterminateVisibility(true);
        feedbackServiceBinder.getService().retrieveFeedbackItems(new IssuesRetrievedCallback(this));
    }

    /**
     * Static, so it holds no hidden outer reference; the activity is handed to it by the base
     * class as owner in each callback.
     */
    private static final class IssuesRetrievedCallback extends AbstractWrappingServiceCallback<FeedbackMainActivity, IssuesWithComments> {
        public IssuesRetrievedCallback(FeedbackMainActivity owner) {
            super(owner);
        }

        @Override
        protected void onSuccess(FeedbackMainActivity owner, IssuesWithComments result) {
           // An empty server result leaves the current rows, such as cached ones, in place; the
           // spinner is hidden either way.
           if(result.hasIssues()) {
               owner.showIssues(result);
           }
           owner.hideSpinner();
           owner.setProgressBarIndeterminateVisibility(false);
        }

        @Override
        protected void onFailure(FeedbackMainActivity owner, IssuesWithComments result) {
            // On failure the shown list is left as it was, and only the progress indicators are
            // cleared.
            owner.hideSpinner();
            owner.setProgressBarIndeterminateVisibility(false);
        }
    }
}
