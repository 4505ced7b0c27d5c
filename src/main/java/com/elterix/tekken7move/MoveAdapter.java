/*
 * Builds a flat list of display rows for one character's moves from a database cursor and renders
 * them in a ListView. The constructor walks rows grouped by move. It emits a header row whenever
 * the move type changes, one move row per distinct move ID carrying its command steps, and spaced
 * ad rows unless ad removal was bought. It then reads display switches from saved config. getView
 * recycles views by row type and wraps each move's commands into horizontal rows; video taps pass
 * an extracted video ID to the VL callback.
 */
package com.elterix.tekken7move;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoveAdapter extends BaseAdapter {

    /**
     * Receives the video ID taken from a move's link when its video row is tapped.
     */
    public interface videoRefL {
        public void openYoutubeRef (String youtube_id);
    }


    private int OBJECT_PADDING_DB = 5;
    private int OBJECT_PADDING_PIXEL;
    
    private int OBJECT_HR_PADDING_DB = 3;
    private int OBJECT_HR_PADDING_PIXEL;
    
	/**
	 * Row kinds stored in Move.itemtype; each value must stay below ITEM_TYPE_TOTAL because the
	 * list recycles views by this number.
	 */
	private final static int ITEM_TYPE_TOTAL = 5;
	private final static int ITEM_MOVE = 0;
	private final static int ITEM_TYPE = 1;
    private final static int ITEM_MOBGOOGLE_ADS = 2;
    private final static int ITEM_MOBFOX_ADS = 3;
    private final static int ITEM_MOBCLIX_ADS = 4;

    /**
     * Values of Act.fontId chosen in createTextView; HR_FONTS is also used for the second line
     * under every command.
     */
    private final static int SYSTEM_FONTS = 1;
    private final static int TEKKEN_FONTS = 2;
    private final static int HR_FONTS = 3;

    private final String CUSTOM_FONTS = "Fonts/TEKKB___OK.ttf";
    
    private final Context mCtx;
    private LayoutInflater inflater = null;
    private final Typeface tf;

    /**
     * Rows in display order; indices here are the positions used by getView and by the video click
     * tag.
     */
    public final List<Tekken.Move> mMoves = new ArrayList<Tekken.Move>();

    public videoRefL VL;

    /**
     * Both switches are overwritten from saved config; isShowMove 1 keeps the first child of the
     * move layout, and nonzero isShowVideoRef allows the video row.
     */
    private int isShowMove =  1;
    private int isShowVideoRef =  1;
    
    public MoveAdapter (Context c, DbAdapter mDbHelper, Cursor cur, long id) {
    	mCtx = c;
    	inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	tf = Typeface.createFromAsset(mCtx.getAssets(), CUSTOM_FONTS);
    	
    	float scale = mCtx.getResources().getDisplayMetrics().density;

    	// Converts dp to pixels with rounding, e.g. 5 dp at density 1.5 gives (int)(7.5 + 0.5) =
    	// 8.
    	OBJECT_PADDING_PIXEL = (int) (OBJECT_PADDING_DB * scale + 0.5f);
    	OBJECT_HR_PADDING_PIXEL = (int) (OBJECT_HR_PADDING_DB * scale + 0.5f);
    	
    	int tempMoveid = -1;
    	int tempMoveTypeid = -1;
    	// Number shown beside the next move; it counts moves only, not header or ad rows, and
    	// drives ad placement.
    	int index = 1;

        int ads_type = 0;
        Tekken.Move move = null;
        
        Random myRandom = new Random();
        // The first ad goes before a move numbered 1 to 19, e.g. 7 puts ads before moves 7, 22,
        // 37.
        int ads_index = myRandom.nextInt(19)+1;

    	Cursor cursor = mDbHelper.fetchAllMoveByCharacter(id);
    	Boolean purchasedRemoveAd = UntilHelper.checkFeatureBuyitem(mCtx, 1);
    	Boolean purchasedFrameData = UntilHelper.checkFeatureBuyitem(mCtx, 3);
    	// Rows must arrive grouped by move type and move ID, since a new header or Move is made
    	// only when the ID differs from the previous row.
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {

            // Insert an ad row at a random position, then every 15 moves
            if (purchasedRemoveAd == false && ads_index == index) {
                Tekken.Move ads = new Tekken.Move();

                // With ads_type starting at 0 and this branch leaving it at 0, every ad row built
                // here gets ITEM_MOBGOOGLE_ADS.
                if (ads_type == 0) {
                    ads_type = 0;
                    ads.itemtype = ITEM_MOBGOOGLE_ADS;
                }
                else if (ads_type == 1) {
                    ads_type = 2;
                    ads.itemtype = ITEM_MOBFOX_ADS;
                }
                else if (ads_type == 2) {
                    ads_type = 0;
                    ads.itemtype = ITEM_MOBCLIX_ADS;
                }

                mMoves.add(ads);

                // Moving the target ahead keeps later cursor rows of the same move, which share
                // index, from adding a second ad.
                ads_index += 15;
            }

    		int movetypeid = cursor.getInt(cursor.getColumnIndex("MoveTypeID"));
    		// The header follows any ad row just added, so an ad can sit between the previous
    		// section and the new header.
    		if (tempMoveTypeid != movetypeid) {
    			Tekken.Move moveType = new Tekken.Move();
    			moveType.itemtype = ITEM_TYPE;
    			moveType.type = cursor.getString(cursor.getColumnIndex("MoveTypeName"));
    			mMoves.add(moveType);
    			tempMoveTypeid = movetypeid;
    		}
    		
    		int moveid = cursor.getInt(cursor.getColumnIndex("MoveID"));
    		// Later rows with the same MoveID only add command steps to this move.
    		if (tempMoveid != moveid) {
    			
    			move = new Tekken.Move();
    			
    			move.id = index;
    			move.itemtype = ITEM_MOVE;
    			move.type = cursor.getString(cursor.getColumnIndex("MoveTypeName"));	
    			move.name = cursor.getString(cursor.getColumnIndex("Name"));
    			move.link = cursor.getString(cursor.getColumnIndex("VideoLink"));

                if (move.link == null)
                    move.link = "";
    			
    			// hvPorperty marks that a printed tag will precede the frame text; IsNew sets none
    			// because it is only recorded in highlight, not printed.
    			move.hvPorperty = false;
    			if (cursor.getInt(cursor.getColumnIndex("IsNew")) == 1) {
    				move.isNew = "N/";
    				// highlight collects flag names, e.g. "IsNewBound", which create_move_item
    				// tests with contains against Tekken.Usingfiler.
    				move.highlight += "IsNew";
    				move.hvPorperty = false;
    			}    			
    			if (cursor.getInt(cursor.getColumnIndex("Homing")) == 1) {
    				move.homing = "H/";
    				move.highlight += "Homing";
    				move.hvPorperty = true;
    			}    			
    			if (cursor.getInt(cursor.getColumnIndex("Bound")) == 1) {
    				move.bound = "!B/";
    				move.highlight += "Bound";
    				move.hvPorperty = true;
    			}    			
    			if (cursor.getInt(cursor.getColumnIndex("Jumping")) == 1) {
    				move.jumping = "J/";
    				move.highlight += "Jumping";
    				move.hvPorperty = true;
    			}
    			if (cursor.getInt(cursor.getColumnIndex("Crouching")) == 1) {
    				move.crouching = "C/";
    				move.highlight += "Crouching";
    				move.hvPorperty = true;
    			}
    			if (cursor.getInt(cursor.getColumnIndex("Tag")) == 1) {
    				move.tag = "!S/";
    				move.highlight += "Tag";
    				move.hvPorperty = true;
    			}
    			if (cursor.getInt(cursor.getColumnIndex("Suppress")) == 1) {
    				move.suppress = "P/";
    				move.highlight += "Suppress";
    				move.hvPorperty = true;
    			}
    			if (cursor.getInt(cursor.getColumnIndex("Delay")) == 1) {
    				move.delay = "D";
    				move.highlight += "Delay";
    				move.hvPorperty = true;
    			}
    			
    			if (purchasedFrameData == false)
    				move.frame = "";
    			
    			move.frame = cursor.getString(cursor.getColumnIndex("Frame"));
    			
    			// Frame stays empty if the frame upgrade is not bought or the column is null;
    			// otherwise a delay move shows "(D/F:i15)" and a move without tags shows
    			// "(F:i15)".
    			if (move.frame == null || purchasedFrameData == false) {
    				move.frame = "";
    			}
    			else if (!move.frame.equals(""))
    			{
    				if (move.hvPorperty == true)
    					move.frame = "/F:" + move.frame;
    				else
    					move.frame = "F:" + move.frame;

    				move.hvFrame = true;
    			}    	
    			mMoves.add(move);
    			
    			tempMoveid = moveid;
    			index++;
    		}
    		
			Tekken.Act act = new Tekken.Act();
			act.seq = cursor.getInt(cursor.getColumnIndex("Sequence"));
			act.command = cursor.getString(cursor.getColumnIndex("Command"));
			act.fontId = cursor.getInt(cursor.getColumnIndex("FontID"));
			act.hr = cursor.getString(cursor.getColumnIndex("HR"));
			// Every cursor row, including the one that created the move, adds one command step to
			// the current move.
			move.actlist.add(act);
			
			cursor.moveToNext();
		}
		cursor.close();
    	
    	Cursor cursor1 = mDbHelper.fetchAllSavedConfig();
    	cursor1.moveToFirst();
    	// Each config row overwrites the switches, so the last row wins; with no rows the defaults
    	// of 1 remain.
    	while (!cursor1.isAfterLast()) {
    			isShowMove =  cursor1.getInt(cursor1.getColumnIndex("ShowMoveName"));
    			isShowVideoRef =  cursor1.getInt(cursor1.getColumnIndex("ShowVideoRef"));

        		cursor1.moveToNext();
    	}
    	cursor1.close();

    }

    /**
     * Treats NameNotFoundException from PackageManager as the package being absent.
     */
    private boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }
        return installed;
    }

	@Override
	public int getCount() {
		return mMoves.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_TOTAL;
	}
	
	/**
	 * Headers and ads get their own types so a recycled view of one kind is never rebound as
	 * another.
	 */
	@Override
	public int getItemViewType(int position) {
		return mMoves.get(position).itemtype;
	}
			
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {        
		int type = getItemViewType(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
            case ITEM_MOVE:
				convertView = this.inflater.inflate(R.layout.move_item, null);
                viewHolder.videoLL= (LinearLayout) convertView.findViewById(R.id.videolinkLinearLayout);

                // Targets the YouTube app's watch activity only when that package is installed,
                // otherwise the intent stays implicit; its data is set on each bind.
                viewHolder.YouTubeintent = new Intent( Intent.ACTION_VIEW );
                if (isAppInstalled("com.google.android.youtube", mCtx))
                    viewHolder.YouTubeintent.setClassName("com.google.android.youtube","com.google.android.youtube.WatchActivity" );

				viewHolder.idTv = (TextView) convertView.findViewById(R.id.id);
				viewHolder.movenameTv = (TextView) convertView.findViewById(R.id.movename);
				viewHolder.moveLL = (LinearLayout) convertView.findViewById(R.id.moveLinearlayout);
				viewHolder.idLL = (LinearLayout) convertView.findViewById(R.id.idLinearLayout);

                break;
            case ITEM_TYPE:
			    convertView = this.inflater.inflate(R.layout.move_type, null);
			    viewHolder.movetypenameTv = (TextView) convertView.findViewById(R.id.movetype);
                break;
            case ITEM_MOBGOOGLE_ADS:
                convertView = this.inflater.inflate(R.layout.mobgoogle_ads, null);
                viewHolder.ads= (AdView) convertView.findViewById(R.id.ads);

                // The ad request is sent once per inflated ad view; recycled ad views are returned
                // without a new request.
                viewHolder.ads.loadAd(new AdRequest());

                break;
            }
			convertView.setTag(viewHolder);			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();			
		}
				
		Tekken.Move move = mMoves.get(position);
		switch (type) {
        case ITEM_MOVE:
			create_move_item(viewHolder, move, position);
			break;
		case ITEM_TYPE:
			viewHolder.movetypenameTv.setText(move.type);
			break;
        case ITEM_MOBFOX_ADS:
            break;
		}	
		return convertView;
	}
	
	private void create_move_item(ViewHolder viewHolder, Tekken.Move move, final  int positionGet){
		viewHolder.idTv.setText(""+move.id);
		if (move.hvPorperty == false && move.hvFrame == false)
			viewHolder.movenameTv.setText(move.name + move.frame);
		else
			viewHolder.movenameTv.setText(move.name + "(" 
				+ move.homing 
				+ move.bound
				+ move.jumping 
				+ move.crouching 
				+ move.tag 
				+ move.suppress 
				+ move.delay
				+ move.frame 
				+ ")");

		// Before first layout the measured width is 0, so screen_width minus 100 is used as the
		// wrap limit.
		int mw = viewHolder.moveLL.getMeasuredWidth();
		if (mw == 0)
			mw = UntilHelper.screen_width-100;
		
		int w = 0;
		
    	// Clears command rows left in a recycled view; when move names show, child 0 of the
    	// inflated layout is kept, which requires it to exist.
    	if (isShowMove == 1)
    		viewHolder.moveLL.removeViews(1, viewHolder.moveLL.getChildCount() - 1);
    	else
    		viewHolder.moveLL.removeAllViews();
    	
    	LinearLayout actLL;
		actLL = createActLL();	   		
		viewHolder.moveLL.addView(actLL);

		viewHolder.idLL.setBackgroundColor(0xFFE8E8E8);
		// Grey by default; yellow when the move's flags or any step's hr text match
		// Tekken.Usingfiler.
		if (move.highlight.contains(Tekken.Usingfiler))
			viewHolder.idLL.setBackgroundColor(0xFFFFFF8C);
		
		
  		for (Tekken.Act act : move.actlist) {
  			if (act.hr.equals(Tekken.Usingfiler)) 
  				viewHolder.idLL.setBackgroundColor(0xFFFFFF8C);

  			LinearLayout layout = createrActItemLL(act.fontId, act.command, act.hr);
  			// Measuring with unspecified constraints yields the item's natural width.
  			layout.measure(0, 0);
  			w += layout.getMeasuredWidth();
  			w += OBJECT_PADDING_PIXEL;
  			
  			// With a limit of 300 and items 120 wide plus 5 padding, w runs 125, 250, then 375, so
  			// the third item opens a new row and w restarts at 125.
  			if (w < mw){
  				actLL.addView(layout);
  			}
  			else {
  				// Wrap to a new row of commands
  				if(layout.getMeasuredWidth() < mw) {
  					w = layout.getMeasuredWidth();
  					w += OBJECT_PADDING_PIXEL;
  				}
  				
  				actLL = createActLL();	    			
	  			actLL.addView(layout);
  				viewHolder.moveLL.addView(actLL);
  			}
		}


        if (!move.link.equals("") && isShowVideoRef  != 0) {
            viewHolder.videoLL.setVisibility(View.VISIBLE);
            // The position tag lets the one shared listener find the tapped move.
            viewHolder.videoLL.setTag(Integer.valueOf(positionGet));
            viewHolder.YouTubeintent.setData(Uri.parse(move.link));
            viewHolder.videoLL.setOnClickListener(youtubeClick);
        }
        else
            viewHolder.videoLL.setVisibility(View.INVISIBLE);
	}
	
	private String extractYoutubeIDFromURL( String url ) {
        // Takes the characters after watch?v=, /videos/ or embed/ up to #, & or ?, e.g.
        // watch?v=abc123&t=5 gives abc123; with no match the whole link is returned.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";  
        Pattern compiledPattern = Pattern.compile( pattern );
        Matcher mat = compiledPattern.matcher( url );
    	if( mat.find() )    		
            return mat.group();
    	
    	return url;
	}
	
	private LinearLayout createActLL(){
		LinearLayout actLL = new LinearLayout(mCtx);
		// Each command row fills the parent width with 10 px margins on top, right and bottom.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.setMargins(0, 10, 10, 10);
		actLL.setLayoutParams(layoutParams);
		actLL.setOrientation(LinearLayout.HORIZONTAL);
		actLL.setWeightSum(1f);
		
		return actLL;
	}
	
	private LinearLayout createrActItemLL(int fontid, String command, String hr){
		LinearLayout actItemLL = new LinearLayout(mCtx);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		actItemLL.setLayoutParams(layoutParams);
		// Left padding matches the OBJECT_PADDING_PIXEL added to w per item in create_move_item.
		actItemLL.setPadding(OBJECT_PADDING_PIXEL, 0, 0, 0);
		actItemLL.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = createTextView(fontid);
		tv.setText(command);
		actItemLL.addView(tv);

		tv = createTextView(HR_FONTS);
		tv.setText(hr);		
		actItemLL.addView(tv);
		
		return actItemLL;
	}
	
	/**
	 * Font IDs other than the three constants keep the TextView's default size and typeface.
	 */
	private TextView createTextView(final int fontId){
		TextView tv = new TextView(mCtx);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		tv.setLayoutParams(layoutParams);
		tv.setGravity(Gravity.CENTER); 		
		tv.setTextColor(Color.BLACK);
		if (fontId == SYSTEM_FONTS){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (fontId == TEKKEN_FONTS){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tv.setTypeface(tf);
		} else if (fontId == HR_FONTS){
			tv.setPadding(0, 0, OBJECT_HR_PADDING_PIXEL, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		return tv;
	}
	
	private static class ViewHolder {
        LinearLayout videoLL;
        Intent YouTubeintent;

        TextView idTv;
		TextView movenameTv;
		TextView movetypenameTv;
		
		LinearLayout moveLL;
		LinearLayout idLL;

        AdView ads;
	}

	/**
	 * Shared by all video rows; VL must be assigned before any tap reaches here.
	 */
	View.OnClickListener youtubeClick = new View.OnClickListener() {
         public void onClick(View v) {
            int tempPosition = (Integer) v.getTag();
            Tekken.Move tempMove = mMoves.get(tempPosition);

             String Youtubeidget =  extractYoutubeIDFromURL(tempMove.link);
             VL.openYoutubeRef(Youtubeidget);
          }
     };
}
