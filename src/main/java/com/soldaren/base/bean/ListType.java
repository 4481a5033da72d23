/*
 * Gives list kinds two forms: string constants for code that passes plain text, and an enum whose
 * constants print as those same texts. The two sets overlap but differ: the enum has user and
 * system kinds absent from the strings, and the strings include list_ring_system, which the enum
 * lacks.
 */
package com.soldaren.base.bean;

public final class ListType {	
	public final static String list_artist = "list_artist";
	public final static String list_collect = "list_collect";	
	
	public final static String list_ring_recommon = "list_ring_recommon";
	public final static String list_ring_category = "list_ring_category";
	public final static String list_ring_collect = "list_ring_collect";	
	public final static String list_ring_search = "list_ring_search";
	public final static String list_ring_system = "list_ring_system";
	public final static String list_ring_cmcc = "list_ring_cmcc";
	public final static String list_ring_ctcc = "list_ring_ctcc";
	
	/**
	 * Every constant's toString returns exactly its own name(), so its printed form can be
	 * compared with the matching string constant; e.g. LIST_TYPE.list_ring_cmcc.toString() equals
	 * ListType.list_ring_cmcc.
	 */
	public static enum LIST_TYPE{
	  list_artist {
	    public String toString() {
	      return "list_artist";
	    }
	  },
	  list_collect {
	    public String toString() {
	      return "list_collect";
	    }
	  },
	  list_user_collect {
	    public String toString() {
	      return "list_user_collect";
	    }
	  },
	  list_user_favorite {
	    public String toString() {
	      return "list_user_favorite";
	    }
	  },
	  list_user_make
	  {
		    public String toString()
		    {
		      return "list_user_make";
		    }		  
	  },



	  list_ring_recommon{
	    public String toString() {
	      return "list_ring_recommon";
	    }
	  },
	  list_ring_category {
	    public String toString() {
	      return "list_ring_category";
	    }
	  },
	  list_ring_artist{
	    public String toString() {
	      return "list_ring_artist";
	    }
	  },	  
	  list_ring_collect {
	    public String toString() {
	      return "list_ring_collect";
	    }
	  },
	  list_ring_search {
	    public String toString() {
	      return "list_ring_search";
	    }
	  },
	  list_ring_cmcc {
	    public String toString() {
	      return "list_ring_cmcc";
	    }
	  },
	  list_ring_ctcc {
	    public String toString() {
	      return "list_ring_ctcc";
	    }
	  },
	  
	  
	  sys_ringtone {
		    public String toString() {
		      return "sys_ringtone";
		    }
	  },
	  sys_notify {
		    public String toString() {
		      return "sys_notify";
		    }
	  },
	  sys_alarm {
	    public String toString() {
	      return "sys_alarm";
	    }	  
    };

	  /**
	   * Declaring toString abstract forces each constant to supply its own body; a new constant
	   * added without one will not compile.
	   */
	  public abstract String toString();
	}
}
