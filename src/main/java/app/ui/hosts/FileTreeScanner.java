/*
 * Background task that lists a local path and everything beneath it, then hands the list to the
 * FTP fragment for upload on the UI thread. Each entry pairs a File with a slash-joined path that
 * starts with the root's own name.
 */
package app.ui.hosts;


import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;

public final class FileTreeScanner implements Runnable
{
	public final FtpFragment fragment;
	public final String path;
	
	public FileTreeScanner(final FtpFragment fragment, final String path)
	{
		this.fragment = fragment;
		this.path = path;
	}
	
	@Override
	public final void run()
	{
		File file = new File(path);
		ArrayList files = new ArrayList<>();
		
		// A detached fragment skips the walk, which leaves the list empty, so nothing is posted.
		if(fragment.isAdded())
		{
			// breadth-first walk; each entry pairs a file with its path relative to the scanned root
			ArrayList queue = new ArrayList<>();
			String name = file.getName();
			queue.add(new Pair(file, name));
			// The root is always the first entry, even when it is a plain file or missing;
			// listFiles then returns null and the loop ends.
			files.add(new Pair(file, name));
			
			while(!queue.isEmpty())
			{
				File dir = (File)((Pair)queue.get(0)).first;
				String dirPath = (String)((Pair)queue.get(0)).second;
				queue.remove(0);
				
				File[] children = dir.listFiles();
				
				// null comes back for non-directories and unreadable directories; such entries
				// stay in the result but are not expanded.
				if(children == null)
					continue;
				
				for(File child : children)
				{
					// Example: a root named docs with a child a.txt gives docs/a.txt.
					String childPath = new StringBuilder(dirPath).append("/").append(child.getName()).toString();
					
					if(child.isDirectory())
						queue.add(new Pair(child, childPath));
					
					// Directories go both into the result and into the queue, so each directory is
					// listed before anything inside it.
					files.add(new Pair(child, childPath));
				}
			}
		}
		
		if(fragment.getActivity() != null && !files.isEmpty())
			fragment.getActivity().runOnUiThread(() -> fragment.uploadFiles(files));
	}
}
