/*
 * One list popup serves chapters, bookmarks or notes, chosen by the adapter's type byte: 1, 2 and
 * 3 pick the title and the empty-state text and image. setActivity finds the views and wires the
 * item listeners and the module bar. setAdapter swaps in a new adapter and refreshes the empty
 * view, which hides the list and shows a scroll area when there are no rows.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.read.highlight.ReadBaseAdapter;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.pop.gallery.ModuleSelectListener;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

public class PopChapList extends BasePop
{
	protected ListView listView;
	protected AliquotLinearLayout_EX moduleBar;
	protected ScrollView emptyScroll;
	protected TextView emptyText;
	protected ImageView emptyImage;
	protected TextView typeTitle;

	/**
	 * Only stored here; the listener objects below are handed this popup.
	 */
	protected ModuleSelectListener moduleListener;

	protected ReadBaseAdapter adapter;

	public PopChapList( Context context )
	{
		super( context );
	}

	public PopChapList( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopChapList( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public void setActivity( Activity ac )
	{
		super.setActivity( ac );

		container = ( ViewGroup ) findViewById( R.id.pop_base );
		listView = ( ListView ) findViewById( R.id.list_id );
		moduleBar = ( AliquotLinearLayout_EX ) findViewById( R.id.aliquot_ex );
		emptyScroll = ( ScrollView ) findViewById( R.id.list_scrooll );
		emptyText = ( TextView ) findViewById( R.id.list_null_show_content_id );
		emptyImage = ( ImageView ) findViewById( R.id.list_null_show_img_id );
		typeTitle = ( TextView ) findViewById( R.id.read_curr_book_type );
		listView.setOnItemClickListener( itemClickListener );
		listView.setOnItemLongClickListener( itemLongClickListener );
		// adapter may still be null at this point if setAdapter has not run; setAdapter sets it
		// again later.
		listView.setAdapter( adapter );
		moduleBar.setTextSize( getResources( ).getDimension(
				R.dimen.public_font_small_size ) );
		moduleBar.initModulesButton( MenuFactory.createReadChapterBar( ), 0,
				false );
		moduleBar.setListener_Module( moduleClickListener );
	}

	/**
	 * Needs setActivity first because it uses the views. The list's adapter is cleared before the
	 * new one is set, and the type byte read before the swap is written back afterward.
	 */
	public final void setAdapter( ReadBaseAdapter adapter, boolean isLocaFilte )
	{
		this.adapter = adapter;
		listView.setAdapter( null );
		byte type = adapter.getType( );
		listView.setAdapter( this.adapter );
		adapter.setType( type );

		// 按列表类型设置标题
		switch ( type )
		{
		// A type other than 1, 2 or 3 matches no case and leaves the title as it was.
		case 1:
			typeTitle.setText( R.string.read_chap );
			break;
		case 2:
			typeTitle.setText( R.string.read_mark );
			break;
		case 3:
			typeTitle.setText( R.string.read_bz );
			break;
		}
		updateEmptyView( isLocaFilte );
	}

	public final void setModuleListener( ModuleSelectListener listener )
	{
		this.moduleListener = listener;
	}

	/**
	 * notifyDataSetChanged runs first so that getCount reflects the latest data.
	 */
	public final void updateEmptyView( boolean isLocaFilte )
	{
		adapter.notifyDataSetChanged( );
		if ( adapter.getCount( ) == 0 )
		{
			listView.setVisibility( View.GONE );
			emptyScroll.setVisibility( View.VISIBLE );
			switch ( adapter.getType( ) )
			{
			case 1:
				// With isLocaFilte true, an empty chapter list shows no text, only the image.
				if ( !isLocaFilte )
				{
					emptyText.setText( R.string.tip_book_no_chap );
				} else
				{
					emptyText.setText( "" );
				}
				emptyImage.setImageResource( R.drawable.no_directory );
				break;
			case 3:
				emptyText.setText( R.string.tip_book_no_bz );
				emptyImage.setImageResource( R.drawable.no_description );
				break;
			case 2:
				emptyText.setText( R.string.tip_book_no_mark );
				emptyImage.setImageResource( R.drawable.no_bookmarks );
				break;
			}
		} else
		{
			emptyScroll.setVisibility( View.GONE );
			listView.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public final synchronized void slideIn( )
	{

		super.slideInSlow( );
		if ( moduleBar.getChildCount( ) > 0 )
		{
			moduleBar.getChildAt( 0 ).requestFocus( );
		}
	}

	/**
	 * Selects position and places it top/4 pixels below the list's top edge; the shift by 2
	 * divides by four, so top 400 puts the row 100 pixels down.
	 */
	public final void scrollToPosition(int position, int top)
	{
		listView.setSelection(position);
		listView.setSelectionFromTop(position,top >> 2);
	}

	@Override
	public final synchronized void slideOut( )
	{
		super.slideOutSlow( );
	}

	public final void hideAfterAnimation( )
	{
		moduleBar.goneButton( 3 );
	}

	public final byte getListType( )
	{
		// Needs setAdapter first, since adapter is read directly.
		return adapter.getType( );
	}

	/**
	 * Field initializers run before the constructor body, so these listeners exist by the time
	 * setActivity attaches them.
	 */
	private ModuleListener moduleClickListener = new ModuleClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
}
