/*
 * Builds the font popup: a size seek control and a gallery of font names with one extra trailing
 * entry. setFontConfig must come first, since setActivity reads the current size from the
 * FontConfig and adjustProgress writes new sizes to it. When the size control moves,
 * adjustProgress stores the value and passes it to the FontCallback. selectFont marks a named font
 * in the gallery, and the size range depends on whether the device reports a phone or a pad
 * screen.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ConfigManager;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.pop.gallery.PictureGalleryAdapter;
import com.torbedor.iReader.ui.extension.view.GroupGallery;
import com.torbedor.iReader.ui.extension.view.GroupSeekImageButton;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.List;

public class PopFont extends BasePop implements AdjustProgressListener
{
	private GroupSeekImageButton fontSizeButton;
	private GroupGallery fontGallery;
	private PictureGalleryAdapter fontAdapter;

	private FontConfig fontConfig;
	/**
	 * May be null; then size changes are stored but not announced.
	 */
	FontCallback fontCallback;

	private List fontNames;

	public PopFont( Context context )
	{
		super( context );
	}

	public PopFont( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopFont( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public final void adjustProgress( int value, View view )
	{
		// Only events from the size control count; other views are ignored.
		if ( view == fontSizeButton )
		{
			fontConfig.setFontSize( value );
			if ( fontCallback != null )
			{
				fontCallback.onFontSizeChanged( value );
			}
		}
	}

	@Override
	public final void setActivity( Activity ac )
	{
		super.setActivity( ac );
		int fontSizeMin, fontSizeMax;
		// DisplayUtil.scaleToScreen turns each fraction into a size; phones and any other screen
		// type share 0.08 to 0.21, while pads use 0.15 to 0.3.
		switch ( Device.getScreenSizeInfo( ) )
		{
		case PHONE:
			fontSizeMin = DisplayUtil.scaleToScreen( AppContext.getContext( ),
					0.08f );
			fontSizeMax = DisplayUtil.scaleToScreen( AppContext.getContext( ),
					0.21f );
			break;
		case PAD:
			fontSizeMin = DisplayUtil.scaleToScreen( AppContext.getContext( ),
					0.15f );
			fontSizeMax = DisplayUtil.scaleToScreen( AppContext.getContext( ),
					0.3f );
			break;
		default:
			fontSizeMin = DisplayUtil.scaleToScreen( AppContext.getContext( ),
					0.08f );
			fontSizeMax = DisplayUtil.scaleToScreen( AppContext.getContext( ),
					0.21f );
			break;
		}
		// 字体大小
		fontSizeButton = ( GroupSeekImageButton ) findViewById( R.id.font_size_id );
		// 设置数组
		int[ ] pics = new int[ ]
		{ R.drawable.menu_btn_font_small, R.drawable.menu_btn_font_big };
		// 得到字体名
		fontNames = ConfigManager.getInstance( ).getFontNames( );
		// 调整字体按钮
		fontSizeButton.setListener_AdjustProgress( this );
		// 设置顶部显示文字
		fontSizeButton.setTitleId( R.string.setting_read_font_size );
		// 防止下限值<=0
		int minValue = fontSizeMin - 5;
		// For fontSizeMin 12 the bound is 7; at 5 or below it would be 0 or less and becomes 5.
		if ( minValue <= 0 )
		{
			minValue = 5;
		}

		// 当前字号
		int current = fontConfig.getCurrentSettings( ).getFontSize( );
		// 放大倍数
		int scale = 1;
		// Arguments are max, min, step and current; the current size is not checked against the
		// range.
		fontSizeButton.setValue( fontSizeMax, minValue, scale, current );

		fontSizeButton.show( pics );

		// 字体gallery
		fontGallery = ( GroupGallery ) findViewById( R.id.font_local_down_Id );
		// 设置顶部显示文字
		fontGallery.setTitle( R.string.read_font_select );
		fontAdapter = new PictureGalleryAdapter( getContext( ), fontNames,
				"\u66f4\u591a\u4e0b\u8f7d" );
		fontGallery.setAdapter( fontAdapter );
		PictureGalleryAdapter adapter = fontAdapter;
		// Both gallery listeners get this popup and the same adapter instance.
		fontGallery.setOnItemListener( new FontItemClickListener( this, adapter ),
				new FontItemLongClickListener( this, adapter ) );
		// 设置字号布局的文字颜色
		// 标题颜色
		fontSizeButton.setTitleTextColor( AppContext.skinBase
				.getColor( R.color.menu__color__content ) );
		// 当前值颜色
		fontSizeButton.setCurrTextColor( AppContext.skinBase
				.getColor( R.color.menu__color__content ) );
		// 设置Gallery项之间的间距
		fontGallery.setSpaceWid( 0 );

		container = ( ViewGroup ) findViewById( R.id.pop_base );
		slideIn( );
	}

	/**
	 * Call before setActivity and before any size change reaches adjustProgress, because both read
	 * fontConfig.
	 */
	public final void setFontConfig( FontConfig config, FontCallback callback )
	{
		fontConfig = config;
		fontCallback = callback;
	}

	public final void selectFont( final String fontName )
	{
		// Linear search by equality: a null or unknown name matches nothing and leaves the
		// selection as it was. Needs setActivity first, since fontNames and fontGallery are set
		// there.
		for ( int i = 0; i < fontNames.size( ); i++ )
		{
			if ( fontName != null && fontName.equals( fontNames.get( i ) ) )
			{
				// 设置当前目录/字体的确认状态
				fontAdapter.setSelectedIndex( i );
				fontGallery.setSelection( i );
				break;
			}
		}
	}

	@Override
	public final synchronized void slideIn( )
	{
		super.slideIn( );
	}
}
