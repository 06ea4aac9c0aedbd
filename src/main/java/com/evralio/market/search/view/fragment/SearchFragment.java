/*
 * Runs the search screen: a text field, clear and search buttons, and one RecyclerView whose
 * adapter shows initial hot-search content, history, live suggestions or paged results in turn.
 * Input from the field's listeners and from adapter taps goes through search() or straight to a
 * SearchPresenter. The presenter calls back through the SearchView methods here to fill the list
 * and to toggle the footer loading and retry views, the clear-history link, and the full-screen
 * progress and retry panels. Views are bound and the adapter built in onCreateView, before the
 * presenter is created in onActivityCreated. isSearching decides whether history replaces the list
 * or is appended to it, and the presenter's pending-result flag blocks new searches and input
 * handling.
 */
package com.evralio.market.search.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.dialog.CommonDialog;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.util.ToastUtils;
import com.evralio.market.mode.App;
import com.evralio.market.search.SearchHistoryManager;
import com.evralio.market.search.adapter.SearchResultAdapter;
import com.evralio.market.search.adapter.SearchResultAdapter.OnHistoryLongClickListener;
import com.evralio.market.search.adapter.SearchResultAdapter.OnSearchActionListener;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchSuggestion;
import com.evralio.market.search.suggest.SearchPresenter;
import com.evralio.market.search.view.SearchView;
import com.evralio.market.search.view.activity.SearchActivity;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends BaseFragment implements SearchView{
	
	/**
	 * Callback to the host for a tapped app in the list.
	 */
	public interface SearchResultListener{
		void onAppClicked(App app);
	}
	
	/**
	 * Set in onAttach only when the host is a SearchActivity; otherwise it stays null and
	 * onAppClick drops app taps.
	 */
	private SearchResultListener clickListener;
	
	/**
	 * Created in onActivityCreated, so it is still null while onCreateView runs; the text watcher
	 * and the click handlers call it without a null check.
	 */
	private SearchPresenter presenter;

	@BindView(R.id.search_edittext)
	EditText etSearchBar;
	@BindView(R.id.search_clear)
	ImageView ivClearButton;
	@BindView(R.id.menu_search)
	ImageView ivSearchButton;
	@BindView(R.id.rv_search_result)
	RecyclerViewP rvSearchResult;
	@BindView(R.id.rl_progress)
	RelativeLayout rl_progress;
	@BindView(R.id.cp_progress)
	View cp_progress;
	@BindView(R.id.rl_retry)
	RelativeLayout rl_retry;


	/**
	 * Tag returned by getSupportTag and replaced by restoreTag.
	 */
	private String pageName = "SearchFragment";

	/**
	 * Hint word from the "hint" argument; search() uses it when the keyword is empty, and when it
	 * is empty too such a search does nothing.
	 */
	private String hint = "";

    private SearchResultAdapter resultAdapter;
	/**
	 * Inflated once in setupViews and handed to the adapter; the clear-history, loading and retry
	 * views are looked up inside it each time they are toggled.
	 */
	private View footerView;

	public SearchFragment() {
		super();
		// Retaining the instance keeps the presenter, adapter and fields across activity
		// recreation, which is why onActivityCreated resets state only when there is no saved
		// state.
		setRetainInstance(true);

	}
	@OnClick(R.id.left_btn)
	void onBackButtonClicked(){
		// Hides the keyboard before finishing, and suppresses the transition just as the
		// activity's back key does.
		hideKeyboard();
		getActivity().finish();
		getActivity().overridePendingTransition(0, 0);
	}
	@OnClick(R.id.search_clear)
	void onTextClearButtonClicked(){
		// The presenter is told to skip its next result before the text is cleared; clearing then
		// fires the text watcher, which loads history or initial content unless a result is
		// pending.
		presenter.skipNextResult();
		etSearchBar.setText("");
	}
	@OnClick(R.id.menu_search)
	void onSearchButtonClicked(){
		// Whitespace-only input such as "  " gets a toast and is cleared; anything else, including
		// empty input, goes to search(), which falls back to the hint when the keyword is empty.
		String content = getViewText(etSearchBar);
		if(!TextUtils.isEmpty(content) && TextUtils.isEmpty(content.trim())){//点击搜索的时候处理没有输入搜素内容的时候
			ToastUtils.show(AppPrefs.getAppContext().getString(R.string.search_no_keyword));
			etSearchBar.setText(null);
		}else{
			search(etSearchBar.getText().toString().trim());
			StatisticReporter.sendEvent("search_button");
		}
	}
	@OnClick(R.id.btn_retry)
	void onRetryButtonClicked(){
		// Searches the trimmed text again, or reloads history when the field is empty or holds
		// only whitespace.
		String key = etSearchBar.getText().toString().trim();
		if(!TextUtils.isEmpty(key)) {
			search(key);
			StatisticReporter.sendEvent("search_button");
		}else {
			presenter.loadHistory();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is made only for SearchActivity, which implements SearchResultListener.
		if(activity instanceof SearchActivity){
			clickListener = (SearchResultListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		presenter = new SearchPresenter();
		presenter.setView(this);

		// resultAdapter already exists because setupViews ran in onCreateView, so the presenter
		// can serve as its load-more controller.
		resultAdapter.setLoadMoreController(presenter);


		// Only a first creation loads initial content; a retained instance keeps what the list
		// already shows.
		if(savedInstanceState == null) {
			resetState();
		}
		
		showKeyboard();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search_page, container, false);
        ButterKnife.bind(this,root);
		setupViews();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offline gives a toast. Online shows loading, then redoes the initial load when
				// the presenter has no keyword, or else requests the next page.
				if(!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())){
					Toast.makeText(AppPrefs.getAppContext(),R.string.show_status_too_many_retires,Toast.LENGTH_SHORT).show();
				}else{
					setLoadingState(1);
					if(presenter != null) {
						if (TextUtils.isEmpty(presenter.getKeyword())) {
							presenter.retrySearch();
						} else {

							presenter.loadNextPage();
						}
					}
				}

			}
		});
	}
	
	private boolean isInitialSearch = true;
	/**
	 * Clearing isSearching makes the next history list append to the current items instead of
	 * replacing them.
	 */
	private void resetState(){
		
		isSearching = false;
		presenter.retrySearch();
	}
	
	/**
	 * Requests the same next page again; showFooterRetry attaches it to the footer's retry button.
	 */
	private View.OnClickListener footerRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			presenter.loadNextPage();
		}
	};
	/**
	 * Routes adapter events: keyword, history and suggestion taps run search() and put the word in
	 * the field, the removal callbacks edit stored history, and app taps go to the host.
	 */
	private OnSearchActionListener adapterListener = new OnSearchActionListener() {

		@Override
		public void onKeywordClick(String keyword) {
			if(!TextUtils.isEmpty(keyword) && presenter != null){
				SearchFragment.this.keyword = keyword;
				search(keyword);
				StatisticReporter.sendEvent("search_hotwords");
				if(etSearchBar != null){
					etSearchBar.setText(keyword);
					// Moves the cursor to the end of the inserted word.
					etSearchBar.setSelection(etSearchBar.length());
				}
			}
		
		}
		
		@Override
		public void onHistoryItemClick(String keyword) {
			if(presenter != null){
				SearchFragment.this.keyword = keyword;
				search(keyword);
				etSearchBar.setText(keyword);
				StatisticReporter.sendEvent("search_history");
			}
		}

		@Override
		public void onHistoryGoClick(String keyword) {
			if(etSearchBar != null){
				etSearchBar.setText(keyword);
				etSearchBar.setSelection(etSearchBar.length());
			}
		}

		@Override
		public void onHistoryRemoved(String key) {
			if(!TextUtils.isEmpty(key)) {
				SearchHistoryManager manager = new SearchHistoryManager();
				try {
					// Stored entries are removed by their URL-encoded form in the default charset,
					// so "a b" becomes "a+b"; an UnsupportedEncodingException is only printed.
					String encodedKey = URLEncoder.encode(key, Charset.defaultCharset().name());
					if(!TextUtils.isEmpty(encodedKey))
					manager.removeSearch(encodedKey);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
		}
		
		@Override
		public void onClearHistory() {
			// Clears stored history and hides the clear link.
			SearchHistoryManager manager = new SearchHistoryManager();
			manager.clearHistory();
			presenter.hideClearHistory();
            // When the list has no content left and the field is empty, the initial content is
            // reloaded in its place.
            if(resultAdapter.getContentItemCount() == 0 && etSearchBar.getText().length() == 0) {
                presenter.retrySearch();
            }
		}
		
		@Override
		public void onSuggestionClick(String keyword) {
			if(!TextUtils.isEmpty(keyword) && presenter != null){
				SearchFragment.this.keyword = keyword;
				search(keyword);
				etSearchBar.setText(keyword);
				etSearchBar.setSelection(etSearchBar.length());
				StatisticReporter.sendEvent("search_association_click");
			}
		
		}
		
		@Override
		public void onAppClick(App app) {
			if(clickListener != null){
				clickListener.onAppClicked(app);
			}
		}
	};
     /**
      * Last keyword passed to the presenter by search(), or set by an adapter tap just before it.
      */
     private String keyword;
	private OnHistoryLongClickListener cleanHistoryListener = new OnHistoryLongClickListener() {

		@Override
		public void onHistoryLongClick(final String keyword) {
			// A long press on a history entry asks to confirm removing just that word.
			SearchFragment.this.showCleanDialog(R.string.clean_this, keyword);
		}
	};

	private void setupViews() {

		// The hint is shown in the field, so an empty search can fall back to it.
		Bundle args = getArguments();
		if(args != null) {
			hint = args.getString("hint");
			if (!TextUtils.isEmpty(hint)) {
				etSearchBar.setHint(hint);
			}
		}

	    LinearLayoutManager layoutManager = new LinearLayoutManager(AppPrefs.getAppContext());
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvSearchResult.setLayoutManager(layoutManager);

		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_result_footer, rvSearchResult, false);

		resultAdapter = new SearchResultAdapter(getActivity());
		resultAdapter.setListener(adapterListener);
		resultAdapter.setLongClickListener(cleanHistoryListener);
		
		// The wrapper returns the footerView instance itself, so later lookups on footerView reach
		// the footer that is on screen.
		resultAdapter.addFooterView(new RecyclerViewP.HeaderFooterItemAdapter.ViewHolderWrapper() {
			
			@Override
			protected View onCreateView(ViewGroup parent) {
				return footerView;
			}
		});

		rvSearchResult.setAdapter(resultAdapter);


		// Touch-up shows the cursor again after search() hid it; returning false leaves the touch
		// to the EditText's normal handling.
		etSearchBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					etSearchBar.setCursorVisible(true);
				}
				return false;
			}

		});
		
		etSearchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// All edits are ignored while the presenter reports a pending result.
				if(!presenter.isPendingResult()) {
					String keyword = getViewText(etSearchBar);
					// ignore input made of whitespace only
					if(!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(keyword.trim())) {
						return;
					}
					// Non-empty input asks for suggestions on the trimmed text. An emptied field
					// loads history after a search, and the initial content before one.
					if (s.length() > 0) {
						presenter.updateClearButton();
						presenter.onKeywordInput(keyword.trim());
					} else {
						
						presenter.hideClearButton();
						
						// Shows the cursor again after search() hid it.
						etSearchBar.setCursorVisible(true);
						if(isSearching){
							presenter.loadHistory();
						}else{
							presenter.retrySearch();
						}
						showKeyboard();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etSearchBar.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Whitespace-only text is rejected as in onSearchButtonClicked; otherwise a search
				// runs when there is text or a hint, and empty text with a hint falls back to the
				// hint.
				String content = getViewText(v);
				if(!TextUtils.isEmpty(content) && TextUtils.isEmpty(content.trim())){//点击搜索的时候处理没有输入搜素内容的时候
					ToastUtils.show(AppPrefs.getAppContext().getString(R.string.search_no_keyword));
					etSearchBar.setText(null);
				}else {
					if(!TextUtils.isEmpty(v.getText()) || !TextUtils.isEmpty(v.getHint())) {
						String text = v.getText().toString().trim();
						search(text);
						StatisticReporter.sendEvent("search_button");
					}
				}
				// Returning true consumes the editor action in every case.
				return true;
			}
		});

        
	}
	/**
	 * Returns "" for a null view or null text, so callers can test and trim the result directly.
	 */
	private String getViewText(TextView textView){
    	String value = "";
    	if(textView != null){
    		if(textView.getText() != null){
    			value = textView.getText().toString();
    		}
    	}
    	return value;
    }
	/**
	 * True after search() and false after resetState; showHistory reads it.
	 */
	private boolean isSearching;
	/**
	 * Does nothing while a result is pending. With key "" and hint "maps" it searches "maps" and
	 * the field shows "maps"; with key "" and an empty hint it returns unchanged.
	 */
	private void search(String key) {
		if(!presenter.isPendingResult()) {
			isInitialSearch = false;
			// an empty keyword falls back to the hint
			if(TextUtils.isEmpty(key)){
				if(TextUtils.isEmpty(hint))
					return;
				key = hint;
			}
			keyword = key;
			presenter.search(keyword);
			// The field shows the keyword that was searched, which is the hint word in the
			// fallback case.
			etSearchBar.setText(keyword);

			hideKeyboard();
			
			etSearchBar.setCursorVisible(false);
			
			// Makes showHistory replace the list instead of appending to it.
			isSearching = true;
		}
	}
	
	/**
	 * Public so SearchActivity can call it on a CloseSoftInputEvent; HIDE_NOT_ALWAYS leaves a
	 * keyboard that was shown with SHOW_FORCED open.
	 */
	public void hideKeyboard(){
		if(etSearchBar != null){
			Object service = AppPrefs.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (service != null) {
				InputMethodManager imm = (InputMethodManager) service;
				imm.hideSoftInputFromWindow(etSearchBar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Focus and the soft keyboard are requested 300 ms later through the field's message queue;
	 * each call posts its own runnable.
	 */
	public void showKeyboard() {
		if(etSearchBar != null){
			etSearchBar.postDelayed(new Runnable() {

				@Override
				public void run() {
					etSearchBar.requestFocus();
					final InputMethodManager imm = (InputMethodManager) AppPrefs.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etSearchBar, 0);
				}

			}, 300);
		}
	}
	
	

	@Override
	public void restoreTag(String tag) {
		pageName = tag;
	}

	@Override
	public String getSupportTag() {
		return pageName;
	}

	@Override
	public void loadData() {
		
	}
	
	@Override
	public void showHotSearch(HotSearchResult result) {
		if(result != null)
			resultAdapter.showSingleItem(result);
	}
	
	@Override
	public void showHistory(List<Object> historyWords) {
		// A null list is ignored; otherwise history is appended to the current items unless a
		// search has run.
		if(historyWords != null) {
			if (isSearching) {
				resultAdapter.setItems(historyWords);
			} else {
				resultAdapter.appendItems(historyWords);
			}
		}
	}

	@Override
	public void showClearHistory() {
		// The clear-all link is wired each time it is shown; it opens the dialog with a null
		// keyword, which removes all history.
		View clearView = footerView.findViewById(R.id.rl_clear_history_area);
		if(clearView != null){
			clearView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCleanDialog(R.string.clean_all, null);
				}
			});
			clearView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideClearHistory() {
		View clearView = footerView.findViewById(R.id.rl_clear_history_area);
		if(clearView != null){
			clearView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showSuggestions(SearchSuggestion suggestion) {
		// Suggestions are dropped if the field is empty when they arrive; otherwise they replace
		// the list and it scrolls to the top.
		if (resultAdapter != null && !TextUtils.isEmpty(etSearchBar.getText().toString())) {
			resultAdapter.setKeyword(suggestion.getKeyword());
			resultAdapter.setItems(suggestion.getWords());
			rvSearchResult.scrollToPosition(0);
		}
	}
	
	@Override
	public void showSearchResult(List<Object> results) {
		// Results replace the whole list and scroll it to the top.
		resultAdapter.setItems(results);
		rvSearchResult.scrollToPosition(0);
		StatisticReporter.sendEvent("search_result_show");
	}

	@Override
	public void showMore(List<Object> results) {
		// The next page is appended below the current results.
		resultAdapter.appendItems(results);
	}

	@Override
	public void updateClearButton() {
		// The clear button is visible only while the field has text.
		if(etSearchBar != null && ivClearButton != null) {
			if (!TextUtils.isEmpty(etSearchBar.getText().toString())) {
				ivClearButton.setVisibility(View.VISIBLE);
			} else {
				hideClearButton();
			}
		}
	}

	@Override
	public void hideClearButton() {
		ivClearButton.setVisibility(View.GONE);


	}

	@Override
	public void showFooterLoading() {
		View loadingLayout = footerView.findViewById(R.id.ll_foot_loading_pb);
		View pb = footerView.findViewById(R.id.search_progressbar);
		loadingLayout.setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFooterLoading() {
		View loadingLayout = footerView.findViewById(R.id.ll_foot_loading_pb);
		View pb = footerView.findViewById(R.id.search_progressbar);
		loadingLayout.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
	}

	@Override
	public void showFooterRetry() {
		View retryLayout = footerView.findViewById(R.id.ll_footer_retry);
		TextView retryBtn = (TextView) footerView.findViewById(R.id.tv_btn_footer_retry);
		// The listener is set again each time the retry row is shown.
		retryBtn.setOnClickListener(footerRetryListener);
		retryLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideFooterRetry() {
		View retryLayout = footerView.findViewById(R.id.ll_footer_retry);
		retryLayout.setVisibility(View.GONE);
	}

	@Override
	public void showRetry() {
		// Empties the list and hides the clear-history link before the retry panel appears.
		resultAdapter.setItems(Collections.<Object>emptyList());
		
		hideClearHistory();
		rl_retry.setVisibility(View.VISIBLE);
    }
	
	@Override
	public void hideRetry() {
		rl_retry.setVisibility(View.GONE);
    }

	@Override
	public void showProgress() {
		// Shows the full-screen progress views; hideProgress hides them.
		rl_progress.setVisibility(View.VISIBLE);
		cp_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		cp_progress.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
		
	}

	/**
	 * Does nothing when the fragment is detached. btn0 only cancels; btn1 cancels and then removes
	 * the given word, or all history when the keyword is null or empty. Back and outside taps also
	 * dismiss it.
	 */
	private void showCleanDialog(int titleResId, final String keyword) {
		Activity activity = getActivity();
		if(activity != null){
			final CommonDialog dialog = DialogFactory.createDialog(activity, R.string.alert, titleResId, R.string.no_zh, R.string.clean, null, null);
			dialog.findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					if (TextUtils.isEmpty(keyword)) {
						resultAdapter.removeHistory(null);
					} else {
						resultAdapter.removeHistory(keyword);
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.show();
		}
	}

}
