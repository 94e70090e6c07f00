import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil
{
	public static String[] split( String str, char chr )
	{
		char[] list = str.toCharArray();

		int b = 0;
		Vector lines = null;
		for ( int i = 0; i < list.length; i++ )
		{
			if ( list[ i ] == chr )
			{
				if ( lines == null )
				{
					lines = new Vector();
				}

				lines.add( new String( list, b, i - b ) );
				b = i + 1;
			}
		}

		if ( lines == null )
		{
			return new String[]
			{ str };
		}

		lines.add( new String( list, b, list.length - b ) );

		return (String[]) lines.toArray( new String[ lines.size() ] );
	}


	public static String[] wrap(String str, Font f, int wLim, int nextLim)
	{
		if (wLim <= 0 || nextLim <= 0)
		{
			return new String[]{str};
		}

		// optimistic checks to avoid expensive text parsing
		boolean hasNewline = str.indexOf('\n') != -1;
		int strW = f.stringWidth(str);

		if (strW <= wLim && !hasNewline || str.length() <= 1)
		{
			// nothing to split
			return new String[]{str};
		}

		int curLim = wLim;
		Vector lines = new Vector();

		if (!hasNewline)
		{
			// now try to wrap all the text per character
			wrapLine(str, f, strW, curLim, nextLim, lines);
		}
		else
		{
			char[] list = str.toCharArray();
			int start = 0;

			// first parse the list with newlines, then wrap each line
			//	so that we can immediately test for length
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] == '\n' || i == list.length - 1)
				{
					String line = null;
					if (i == list.length - 1)
					{
						// the very last line needs to be included too
						line = new String(list, start, i + 1 - start);
					}
					else
					{
						line = new String(list, start, i - start);
					}

					int lineW = f.stringWidth(line);
					if (lineW <= curLim)
					{
						lines.add(line);
					}
					else
					{
						wrapLine(line, f, lineW, curLim, nextLim, lines);
					}

					start = i + 1;

					// every line after the first uses the second limit
					curLim = nextLim;
				}
			}
		}

		return (String[])lines.toArray(new String[lines.size()]);
	}


	public static void wrapLine(String line, Font f, int lineW, int curLim, int nextLim, Vector lines)
	{
		char[] list = line.toCharArray();
		int start = 0, spaceInd = -1, spaceW = 0, lastW = 0;
		for (int i = 0; i < list.length; i++)
		{
			char c = list[i];
			lastW += f.charWidth(c);

			if (c == '\n')
			{
				lines.add(new String(list, start, i - start));
				spaceInd = -1;
				start = i + 1;
				lastW = 0;
				curLim = nextLim;
			}
			else if (lastW < curLim && (c == ' ' || c == '\t'))
			{
				spaceInd = i;
				spaceW = lastW;
			}
			else if (lastW >= curLim)
			{
				if (spaceInd == -1)
				{
					// if they are all longer than the width of the screen
					// just break it up so it fits and show it
					i--;
					lines.add(new String(list, start, i - start));
					start = i;
					lastW = f.charWidth(list[i]);
				}
				else
				{
					lastW -= spaceW;
					lines.add(new String(list, start, spaceInd - start));
					start = spaceInd + 1;
					spaceInd = -1;
				}

				curLim = nextLim;
			}
		}

		lines.add(new String(list, start, list.length - start));
	}
}
