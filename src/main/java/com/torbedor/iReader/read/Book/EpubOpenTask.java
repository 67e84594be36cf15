/*
 * Runs parseBook on the load thread, then closes the zip if release reset pageCount to 0
 * meanwhile.
 */
package com.torbedor.iReader.read.Book;

final class EpubOpenTask implements Runnable
{
	final EpubBook owner;
	
	EpubOpenTask(EpubBook owner)
	{
		this.owner  = owner;
	}
	
	@Override
	public final void run()
	{
		owner.parseBook();
		
		if( owner.pageCount==0 )
		{
			if( owner.zipFile!=null )
			{
				owner.zipFile.close();
				owner.zipFile = null;
			}
		}
	}
}
