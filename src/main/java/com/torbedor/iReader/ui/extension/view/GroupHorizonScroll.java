/*
 * Keeps a horizontally scrolling row of CompoundButton_EX buttons, each keyed by the hashCode of
 * its string id. That hash is both the button's view id and its key in itemMap, whose insertion
 * order follows the order the buttons were added, so removal by key finds the matching view.
 * removeByIndex trims everything after a given key, and updateScroll moves the view to the end of
 * the row.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class GroupHorizonScroll extends HorizontalScrollView
{
    private LinearLayout container;
    
    /**
     * Raw map from the Integer id hash to the display string; its insertion order mirrors the
     * order of the buttons.
     */
    LinkedHashMap itemMap;
    
    protected OnClickListener clickListener=new HorizonClickListener(this);
    
    protected CompoundChangeListener listener;
    
    public GroupHorizonScroll(Context context, AttributeSet attrs,int defStyle) 
    {
        super(context, attrs,defStyle);
        initView(context);        
    }
    
    public GroupHorizonScroll(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initView(context);
    }
    
    public GroupHorizonScroll(Context context) 
    {
        super(context);
        initView(context);
    }
    
    private void removeViewById(int id)
    {
    	// Removes only the first child carrying this id and then stops, so the count taken before
    	// the removal is never overrun.
    	int count = container.getChildCount();
    	
    	for(int i = 0;i< count;i++)
    	{
    		View childView = null;
    		childView =container.getChildAt(i);
    		if(childView.getId() == id )
    		{
    			container.removeViewAt(i);
    	        requestLayout();
    			break;
    		}
    	}
    }
    
    private void initView(Context context) 
    {
    	// The single child a HorizontalScrollView holds; every button goes into it.
    	container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        container.setLayoutParams(lp);
        itemMap=new LinkedHashMap();

        this.addView(container, lp);
                
    }
    
    //获得被选择的子控件
    protected final int indexOfView(View view)
    {
        // Unchecks every button, the matching one included, and returns the match's index or -1;
        // every child must be a CompoundButton_EX.
        int index = -1;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) 
        {
            CompoundButton_EX bx = (CompoundButton_EX)container.getChildAt(i);
            if(view==bx)
            {
                bx.setChecked(false);
                index = i;
            }
            else
            {
                bx.setChecked(false);
            }
        }
        return index;
    }
    
	//插入索引
	public void put(String id,String value)
	{
		// Autoboxed to Integer, the same key type the remove methods use; adding the same id
		// string twice replaces the map value but still adds a second button with the same view
		// id.
		itemMap.put(id.hashCode(), value);
	    CompoundButton_EX newButton=new CompoundButton_EX(this.getContext(), id);
	    newButton.setMinimumWidth(DisplayUtil.dipToPixel(this.getContext(), 80));
	    newButton.setMaxHeight(DisplayUtil.dipToPixel(this.getContext(), 40));
	    
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp.weight = 1;
	    newButton.setId(id.hashCode());
	    // The first button gets the left-hand selector and each later one the right-hand selector.
	    if(container.getChildCount()>0)
	    {
	    	newButton.setBackgroundResourceId(R.drawable.btn_right_selector);
	    }else
	    {
	    	newButton.setBackgroundResourceId(R.drawable.btn_left_selector);
	    }
	    newButton.setOnClickListener(this.clickListener);
	    container.addView(newButton,lp);
	    requestLayout();
	}
	//按照ID 删除
	public void remove(int id)
	{
		itemMap.remove(id);
		this.removeViewById(id);
	}
	//按照索引id 删除
	public void remove(String id)
    {
	    // Same removal as removeViewById, keyed by the string's hash.
	    itemMap.remove(id.hashCode());
        int count = container.getChildCount();
        
        for(int i = 0;i< count;i++)
        {
            View childView = null;
            childView =container.getChildAt(i);
            if(childView.getId() == id.hashCode() )
            {
                container.removeViewAt(i);
                requestLayout();
                break;
            }
        }
    }
	//删除该ID之后的所有项
	public void removeByIndex(int mapIndex)
	{
	    // Keeps entries up to and including key mapIndex and drops every button after it: with
	    // keys A, B, C, D and mapIndex equal to B, C and D leave the view and the rebuilt map
	    // holds A and B; an absent key removes nothing.
	    if(itemMap==null||itemMap.size()<=0)
	        return ;
	    Iterator itor=itemMap.keySet().iterator();
	    boolean isRemove=false;
	    // Entries are copied into a new map instead of removed while the key iterator is still
	    // running.
	    LinkedHashMap newMap=new LinkedHashMap();
	    while(itor.hasNext()&&itemMap.size()>0)
	    {
	        Integer id=(Integer)itor.next();
	        boolean currentId=(id.intValue()==mapIndex)?true:false;
	        if(isRemove&&!currentId)
	        {
	            this.removeViewById(id);
	        }
	        else
	        {
	            newMap.put(id, itemMap.get(id));
	        }
	        if(currentId)
	        {
	            isRemove=true;
	        }
	    }
	    itemMap=newMap;
	    
	}
	

	public void setListener_CompoundChange(CompoundChangeListener listener) 
	{
        this.listener = listener;
    }
    
	public void updateScroll()
	{
		// HorizontalScrollView clamps the x offset, so scrolling to the container's right edge
		// lands on the last button.
		super.scrollTo(container.getRight(), getPaddingTop());
	}
}
