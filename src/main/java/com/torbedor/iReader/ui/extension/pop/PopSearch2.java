/*
 * Builds the book search pop-up: setActivity wires the views, search starts a background scan, and
 * a tapped hit moves the book to its place.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Book.BookBase;
import com.torbedor.iReader.read.Core.ChapterIndex;
import com.torbedor.iReader.read.Core.ChapterLoader;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.LineItem;
import com.torbedor.iReader.read.search.SearchResult;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.alert.SearchWaitDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Searches the book's text for a word: the hits are listed with the text around them, and a tap on
 * one opens the page that holds it. The search runs off the main thread behind a wait dialog.
 */
public class PopSearch2 extends BasePop
{
	/** Characters shown on each side of a hit. */
	private static final int AROUND = 10;

	LayoutInflater inflater;
	/**
	 * The last word searched, after trimming.
	 */
	String keyword;
	private EditText input;
	private SearchResultAdapter adapter;
	private SearchWaitDialog waitDialog;
	/**
	 * Must be set before a search or a tap on a hit; find and the tap handler both use it without
	 * a null check.
	 */
	private BookBase book;

	public PopSearch2( Context context )
	{
		super( context );
	}

	public PopSearch2( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopSearch2( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public final void setBook( BookBase book )
	{
		this.book = book;
	}

	@Override
	public void setActivity( Activity ac )
	{
		super.setActivity( ac );
		inflater = LayoutInflater.from( getContext( ) );
		container = ( ViewGroup ) findViewById( R.id.pop_base );
		input = ( EditText ) findViewById( R.id.search_edit_id );
		adapter = new SearchResultAdapter( this, null );
		ListView list = ( ListView ) findViewById( R.id.search_list_id );
		list.setAdapter( adapter );
		list.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// A tap on a position that holds no result is ignored.
				SearchResult result = ( SearchResult ) adapter.getItem( position );
				if ( result != null )
				{
					// The pop-up slides away before the book jumps to the hit.
					slideOut( );
					book.gotoLocation( result.position );
				}
			}
		} );
		findViewById( R.id.search_btn_id ).setOnClickListener( new OnClickListener( )
		{
			@Override
			public void onClick( View v )
			{
				search( input.getText( ).toString( ) );
			}
		} );
		slideIn( );
	}

	/** An empty word is refused with a tip; else the old hits go and the search starts. */
	public final void search( String word )
	{
		// Example: "  cat " searches for "cat"; a word of only spaces is refused.
		final String text = word.trim( );
		if ( text.length( ) == 0 )
		{
			AppContext.showToast( R.string.search_input_empty );
			return;
		}
		keyword = text;
		// Old hits are cleared and redrawn before the wait dialog shows, so the stale list never
		// sits under it.
		adapter.clearResults( );
		adapter.notifyDataSetChanged( );
		// Every search builds its own wait dialog in the field, and the result runnable later
		// reads whatever dialog the field holds.
		waitDialog = new SearchWaitDialog( activity );
		waitDialog.show( );
		waitDialog.setMessage( getResources( ).getString( R.string.search_waiting ) );
		// find runs on this thread; the adapter, the dialog and the toast are touched only inside
		// the runnable posted back through handler.
		Thread thread = new Thread( new Runnable( )
		{
			@Override
			public void run( )
			{
				final List hits = find( text );
				handler.post( new Runnable( )
				{
					@Override
					public void run( )
					{
						for ( int i = 0; i < hits.size( ); i++ )
							adapter.addResult( ( SearchResult ) hits.get( i ) );
						adapter.notifyDataSetChanged( );
						// The dialog may already be closed by the time the results arrive, so
						// dismiss is called only while it still shows.
						if ( waitDialog.isShowing( ) )
							waitDialog.dismiss( );
						if ( hits.isEmpty( ) )
							AppContext.showToast( R.string.search_nothing_found );
					}
				} );
			}
		} );
		thread.setName( "BookSearch" );
		thread.start( );
	}

	/** Every place of the word in the chapters' items, in book order. */
	final List find( String word )
	{
		List hits = new ArrayList( );
		// The page layout's lock is held for the whole scan, so other code that locks pageLayout
		// waits until the scan ends.
		synchronized ( book.pageLayout )
		{
			ChapterIndex index = book.pageLayout.chapterIndex;
			ChapterLoader loader = book.pageLayout.chapterLoader;
			// The shown chapter is read before the loop, because loading each chapter moves the
			// loader away from it.
			int current = book.pageLayout.getPrevPosition( ).cursor.getChapterIndex( true );
			for ( Iterator it = index.chapters.keySet( ).iterator( ); it.hasNext( ); )
			{
				int chapter = ( ( Integer ) it.next( ) ).intValue( );
				try
				{
					if ( index.needsLoading( chapter ) )
						index.loadChapter( chapter );
				}
				catch ( Exception e )
				{
					// A chapter that fails to load is skipped, and the scan goes on with the next
					// one.
					continue;
				}
				// getText reads through the loader, so it must point at this chapter before its
				// lines are read.
				loader.loadChapter( index.getChapterPath( chapter ) );
				List items = index.getLines( chapter );
				for ( int p = 0; items != null && p < items.size( ); p++ )
				{
					String text = ( ( LineItem ) items.get( p ) ).getText( loader );
					// Each search resumes after the end of the previous hit, so hits never
					// overlap: "aa" in "aaaa" is found at 0 and 2 only.
					for ( int at = text.indexOf( word ); at >= 0; at = text.indexOf( word, at + word.length( ) ) )
					{
						ElementMeta place = new ElementMeta( );
						place.chapter = chapter;
						place.paragraph = p;
						place.offset = at;
						// Example: in a text of length 100, a 3-letter hit at 5 gives substring(0,
						// 18); a hit at 95 gives substring(85, 100).
						String around = text.substring( Math.max( 0, at - AROUND ), Math.min( text.length( ), at + word.length( ) + AROUND ) );
						// Line breaks become spaces so the snippet shows on one line.
						hits.add( new SearchResult( around.replace( '\n', ' ' ), place ) );
					}
				}
			}
			// the page shown reads its chapter again
			index.getLines( current );
			loader.loadChapter( index.getChapterPath( current ) );
		}
		return hits;
	}
}
