/*
 * Shows status-bar notifications built from items kept in NotifyStore and runs queued NotifyTask
 * jobs. The constructor sets up the preference store and analytics and loads the user.
 * periodicCheck is the driver: when notifications are enabled, it posts stored items during
 * allowed hours, at most once an hour. It then decides from the stored request date whether to
 * queue a NotifyTask, and runs one task. setNotificationManager must be called before a check can
 * post anything, because showNotification uses that field without a null check.
 */
package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vellelor.iReader.keyboard.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.database.Analytics;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.Date;
import java.util.LinkedList;

public final class NotifyService
{
	Context			context;
	/**
	 * FIFO queue of NotifyTask objects; it is only touched from the synchronized methods and from
	 * the constructor.
	 */
	LinkedList tasks = null;
	
	private NotificationManager notificationManager;
	/**
	 * A value of -1 makes the first check inside the allowed hours always pass the one-hour
	 * spacing test.
	 */
	private long lastCheckTime;
	
	public NotifyService(Context con)
	{
		context = con;
		tasks = new LinkedList();	
		PreferenceStore.getInstance().init(context);
		Analytics.getInstance().init(context);
		UserManager.autoRegister().loadUser();		
		lastCheckTime = -1;
	}
	
	private void showNotification(NotifyItem item) 
	{
	    if(item == null) return;
		try{
		    
			Intent intent = null;
			// Type 1 opens WelcomeActivity on navigation index 0 with the item URL as data. Type 2
			// hands the URL to any ACTION_VIEW handler. Types 3 to 5 open WelcomeActivity with the
			// URL as data.
			switch (item.type)
			{
				case 1:
					intent = new Intent(context, WelcomeActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("NaviIndex", 0);
		    	    intent.putExtras(bundle);					
					intent.setData(Uri.parse(item.url));
			        break;
				case 2:
					Uri uri = Uri.parse(item.url);
					intent = new Intent(Intent.ACTION_VIEW, uri);			        
					break;
				case 3:
				case 4:
				case 5:
					uri = Uri.parse(item.url);
					intent = new Intent(context, WelcomeActivity.class);
			        intent.setData(uri);
			        break;
				default:
					break;
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);	    
			Notification notify = new Notification.Builder(context).setSmallIcon(R.drawable.ic_dlg).setTicker(item.title)
					.setWhen(System.currentTimeMillis()).setContentTitle(item.title).setContentText(item.content)
					.setContentIntent(contentIntent).build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.defaults |= Notification.DEFAULT_SOUND;
            // Cancelling first reposts the item under the same id, so the ticker and sound play
            // again rather than the old notification being silently updated.
            notificationManager.cancel(item.id);
            notificationManager.notify(item.id, notify);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Merges every stored type-5 item into one notification under id 2. For example, three items
	 * with contents "A", "B" and "C" give a title counting 3 and the text "A B C ". The merged
	 * items are then removed from the store. When there are none, the stored type-2 item is shown
	 * under the same id 2, so the two kinds replace each other.
	 */
	private void notifyBookUpdates()
	{
		try{
			LinkedList items = NotifyStore.getInstance().loadItems();
			int len = 0;
			if(items != null) len = items.size();			
			LinkedList l = new LinkedList();
			for(int i=0;i<len;i++)	
			{
				NotifyItem it = (NotifyItem) items.get(i);
				if(it.type != 5)
					continue;
				l.add(it);
			}
			
			if(l.size()>0)
			{
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<l.size();i++)
				{
					NotifyItem it = (NotifyItem) l.get(i);
					sb.append(it.content+" ");						
				}				
				NotifyItem item = new NotifyItem("共有:"+l.size()+"本图书更新",sb.toString()
						,5,"local://CheckUpdateOnline");
				
				item.id = 2;
				showNotification(item);				
				// Removal happens after posting, so a failure while posting leaves the items for
				// the next check.
				NotifyStore.getInstance().removeItems(l);				
			}else
			{
				NotifyItem item = NotifyStore.getInstance().getItemByType(2);
				if(item != null){
					item.id = 2;
					showNotification(item);
				}
			}
		}catch(Exception e){
		}		
	}
	

	public final synchronized void runNextTask(){
		if(!tasks.isEmpty())
		{
			NotifyTask task;
			// poll takes the head; periodicCheck adds with addFirst, so a newly queued task runs
			// before older ones.
			task = (NotifyTask) tasks.poll();	
			if( task != null)
				task.execute();
		}
	}
	
	public final synchronized void setNotificationManager(NotificationManager mg){
		notificationManager = mg;
	}
	
	public final synchronized void periodicCheck()
	{
		try
		{
			boolean en = NotifyStore.getInstance().isEnabled();
			if(en)
			{
				boolean check = true;
				//检查当前时间是不是在9:00~22:00之间
				Date d = new Date();			
				int hour = d.getHours();
				// Hours 9 through 22 pass, so the window runs from 9:00 to 22:59.
				if(hour < 9 || hour > 22)
					check = false;
				// 只需每隔一小时检查一次就可以了.
				if (check == true && System.currentTimeMillis() - this.lastCheckTime < 60*60*1000)
					check = false;	
				// The timestamp advances only on a passing check, so calls that are skipped do not
				// push the next check back.
				if (check == true)
					this.lastCheckTime = System.currentTimeMillis();			
				if(check == true){
					NotifyItem item = NotifyStore.getInstance().getItemByType(3);
					NotifyItem item1 = NotifyStore.getInstance().getItemByType(1);

					if(item != null && !item.equals(""))
					{
						item.id = 3;
						showNotification(item);
						NotifyStore.getInstance().saveItem(3, item);
					}
					notifyBookUpdates();
					if(item1 != null && !item1.equals(""))
					{
						item1.id = 1;
						showNotification(item1);
						NotifyStore.getInstance().saveItem(1, item1);
					}		
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		boolean doTask = false;		
		//检查距上次请求的日期间隔
		int reqDate = Analytics.getInstance().getInt("HTTP_REQ_DATE", 0);
		// A task is considered when no request count is stored, or when the count added to the
		// last request date reaches DisplayUtil.today(). Both sides use that method's date scale.
		if(NotifyStore.getInstance().getRequestCount() == 0 || NotifyStore.getInstance().getRequestCount() + reqDate >= DisplayUtil.today())
		{
			Date d = new Date();			
			int hour = d.getHours();
			boolean isRecent = DisplayUtil.isToday(reqDate);
			// HTTP_REQ_DATE_RAND is an hour threshold; a request runs only once the current hour
			// has reached it.
			boolean timeEqual = hour >=  Analytics.getInstance().getInt("HTTP_REQ_DATE_RAND", 0);
			if(isRecent == false && timeEqual==true)
				doTask = true;
			else
				doTask = false;
		}
		// A new task is queued only if the queue is empty, so repeated checks do not pile up
		// duplicates. A leftover task still runs below.
		if(doTask && tasks.isEmpty())
		{
			NotifyTask task = new NotifyTask(this);
			tasks.addFirst(task);
		}
		if(!tasks.isEmpty())
			runNextTask();
	}
}
