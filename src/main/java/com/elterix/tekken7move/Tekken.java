/*
 * Plain data holders for characters, moves and their command steps, plus the flag name that move
 * highlighting compares against.
 */
package com.elterix.tekken7move;

import java.util.ArrayList;
import java.util.List;

public class Tekken {
	public static class Character {	
		public int id;
		public String name;
		public String pic;
	}
	
	public static class Move {
		public int id;
		public int itemtype;
		public String type;
		public String name;
		public String link;
		
		/**
		 * True when a printed property tag is set; selects the "/F:" frame prefix.
		 */
		public boolean hvPorperty;
		public boolean hvFrame;
		
		public String isNew = "";
		public String homing = "";
		public String bound = "";
		public String jumping = "";
		public String crouching = "";
		public String tag = "";
		public String suppress = "";
		public String delay = "";
		public String frame = "";
				
		public final List<Act> actlist = new ArrayList<Act>();
		
		public String highlight = "";
	}
	
	public static class Act {
		public int seq;
		public String command;
		public int fontId;
		public String hr;
	}
		
	/**
	 * Matched by contains against Move.highlight and by equals against Act.hr.
	 */
	public static String Usingfiler = "IsNew";
}
