/*
 * Orders items so type 1 comes before all others, and within each group the larger m_ulMotifyTime
 * comes first.
 */
package cn.galvorix.activity.homePage.cloud;

import cn.galvorix.model.ImsFileItem;

import java.util.Comparator;

public class FileItemComparator implements Comparator<ImsFileItem>
{

	public FileItemComparator()
	{
	}

	@Override
	public int compare(ImsFileItem o1, ImsFileItem o2)
	{

		if (o1.m_ulFileType == 1L
				&& o2.m_ulFileType == 1L)
		{
			// Sorts descending by time, so 5 against 3 returns -1 and puts 5 first.
			return o1.m_ulMotifyTime >= o2.m_ulMotifyTime ? o1.m_ulMotifyTime == o2.m_ulMotifyTime ? 0
					: -1
					: 1;
		}

		if (o1.m_ulFileType == 1L) // o1 DIR
			return -1;
		if (o2.m_ulFileType == 1L) // o1 FILE,o2 DIR
			return 1;
		
		// Sorts the non-type-1 items the same descending way.
		return o1.m_ulMotifyTime >= o2.m_ulMotifyTime ? o1.m_ulMotifyTime == o2.m_ulMotifyTime ? 0
				: -1
				: 1;
	}
}
