package cn.galvorix.model;

import java.util.Comparator;

/**
 * Orders to-do items by time, newest first.
 */
public class ToDoModelComparator implements Comparator<ToDoModel> {

	@Override
	public int compare(ToDoModel lhs, ToDoModel rhs) {
		// Equal times compare as 0, so their order is left to the sort.
		if (lhs.time == rhs.time)
			return 0;
		else if (lhs.time < rhs.time)
			return 1;
		else
			return -1;
	}
	
}
