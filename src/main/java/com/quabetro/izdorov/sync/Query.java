/*
 * A list of pending items in which every method locks on the same object. Prioritized pushes put
 * HIGH at the head and everything else at the tail. pop always takes from the head.
 */
package com.quabetro.izdorov.sync;

import com.quabetro.izdorov.model.enums.Priority;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Query<T> {
	private Integer syncVariable;
	private List<T> query;
	
	public Query(){
		syncVariable = new Integer(1);
		query = new LinkedList<T>();
	}
	
	/**
	 * Example: push(a,LOW), push(b,LOW), push(c,HIGH) gives [c,a,b] with 3 returned by the last
	 * call; pop then yields c. A null priority throws NullPointerException at the switch.
	 */
	public int push(T item, Priority priority) {
		synchronized (syncVariable) {
			switch (priority) {
			case HIGH:
				query.add(0, item);
				break;
			case LOW:
			default:
				query.add(item);
			}
			return query.size();
		}
	}
	
	/**
	 * With no priority the item goes to the head, as with HIGH.
	 */
	public void push(T item){
		synchronized (syncVariable) {
			query.add(0, item);
		}
	}
	
	public T pop(){
		synchronized (syncVariable) {
			T result = null;
			// An empty queue returns null rather than throwing.
			if(query.size() > 0){
				result = query.remove(0);
			}
			return result;
		}
	}
	
	public void clearAll(){
		synchronized (syncVariable) {
			query.clear();
		}
	}
	
	public List<T> getAll(){
		synchronized (syncVariable) {
			// Drains the queue: a copy is returned and the queue is emptied under the same lock.
			List<T> oldList = new ArrayList<T>(query);
			query.clear();
			return oldList;
		}
	}
	
	public int getSize(){
		synchronized (syncVariable) {
			return query.size();
		}
	}

}
