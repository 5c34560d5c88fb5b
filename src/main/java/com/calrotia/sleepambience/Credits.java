/*
 * Builds an attribution screen in which two fixed arrays of HTML anchor strings, one for sounds
 * and one for images, become rows of clickable text inside two containers taken from the
 * activity_credits layout. onCreate drives the whole flow in a fixed order: it logs a breadcrumb,
 * hides the title, inflates the layout, looks up both containers, fills the sound section and then
 * the image section, and finally installs a window background supplied by the application object.
 * The two array methods only supply data, and dpToPx only converts the row padding. All view state
 * lives in the two layout fields and the application reference set in onCreate. onStop logs a
 * second breadcrumb, and every row is rebuilt each time the activity is created.
 */
package com.calrotia.sleepambience;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activity whose credit rows are created in code rather than declared in XML, so the layout
 * resource only has to provide two containers with the ids llSoundsCredits and llImagesCredits.
 * Lifecycle handling beyond what is shown comes from AnalyticsActivity, and each override here
 * calls through to super so that inherited behaviour still runs.
 */
public class Credits extends AnalyticsActivity {
	/**
	 * Application object cast to Global at the start of onCreate; it is null until then. Within
	 * this class it is used only once, to build the window background at the end of onCreate.
	 */
	Global app;

	/**
	 * Runs once per activity instance. The order of steps matters: the window feature request has
	 * to come before setContentView, the view lookups have to come after it, and the rows can only
	 * be added once both containers are found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cast assumes the manifest's application class is Global or a subclass of it; with
		// any other application class it throws ClassCastException before anything is shown. Doing
		// it before super.onCreate works because the application context exists before any
		// activity is created.
		app = (Global)getApplicationContext();
		// Static call with the fixed code 120, made before the superclass sets up. onStop sends
		// code 134, so the pair brackets this screen's lifetime in the breadcrumb log.
		Global.logBreadcrumb(120);
		// Superclass setup runs here, after the breadcrumb but before any window or content work,
		// so whatever AnalyticsActivity does on creation happens with no views yet inflated.
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before any content is set; calling it after
		// setContentView makes the framework throw an AndroidRuntimeException. Moving this line
		// below the next one would therefore crash the screen, while moving it above
		// super.onCreate would still be accepted.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflates the layout that holds both containers. The findViewById calls below depend on
		// this having run first, because before any content exists they return null.
		setContentView(R.layout.activity_credits);
		
		// If the layout has no view with this id, the lookup returns null and the first addView in
		// the loop below throws NullPointerException. Renaming the id in XML therefore requires
		// the same change here.
		soundsLayout = (LinearLayout)findViewById(R.id.llSoundsCredits);
		// Same lookup rule as the line above, for the container that receives image rows; a
		// missing id only fails later, when the second loop first calls addView.
		imagesLayout = (LinearLayout)findViewById(R.id.llImagesCredits);
		
		// A fresh array is built on every call, so each creation of the activity produces the rows
		// again from scratch. With an empty array the loop body never runs, and the sound section
		// stays empty without any error.
		String[] credits = getSoundCredits();
		// Rows are appended in array order, so an entry's index in getSoundCredits is also its
		// position among the children of the sounds container.
		for(int i = 0; i < credits.length; i ++) {
			// Created with the activity as its context, so the row takes its default text
			// appearance from the activity's theme instead of from the application's.
			TextView tv = new TextView(this);
			// Html.fromHtml parses each anchor string into styled text. The visible part is the
			// anchor body, and the href is attached as a URLSpan over that text, so the markup
			// itself never appears on screen.
			tv.setText(Html.fromHtml(credits[i]));
			// The single-argument setTextSize uses scaled pixels, so 18 grows with both screen
			// density and the user's font-size setting.
			tv.setTextSize(18);
			// Five density-independent pixels on every side, with dpToPx called once per side. For
			// example, each call returns 10 pixels on a screen with density 2.0 and 8 pixels on
			// one with density 1.5.
			tv.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
			// Without a movement method the URLSpan from fromHtml is drawn as a link but ignores
			// taps; LinkMovementMethod turns a tap on the span into opening its URL. getInstance
			// hands back one shared instance, so every row uses the same object.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			// Marks the view's links as clickable; it is paired with the movement method above so
			// that the anchor text responds to taps.
			tv.setLinksClickable(true); 
			// Each credit becomes its own child view, so after the loop the container holds one
			// child per entry of the sound array, added after any children the layout already
			// declares.
			soundsLayout.addView(tv);
		}
		
		// Reuses the local variable for the image list. The sound rows are already attached to
		// their container, so replacing the array has no effect on them.
		credits = getImageCredits();
		// Builds rows exactly as the sound loop does, with the same text size, padding and link
		// handling. A change to row styling has to be made in both loops to keep the two sections
		// looking alike.
		for(int i = 0; i < credits.length; i ++) {
			// A new view for every entry; a single view cannot be added to a container twice, so
			// none can be shared between rows.
			TextView tv = new TextView(this);
			// Same parsing as for sounds: the anchor body becomes the visible label and the href
			// becomes a tappable span.
			tv.setText(Html.fromHtml(credits[i]));
			tv.setTextSize(18);
			// Padding is computed again for each row; the result depends only on screen density,
			// so every row on a given screen gets the same value.
			tv.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
			// Without this call the image rows would show their links but not react when tapped.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setLinksClickable(true);
			// Image rows go only into the second container, so where the two sections sit relative
			// to each other is decided entirely by the layout file, not by this code.
			imagesLayout.addView(tv);
		}
		
		// Runs last, after every row has been added. The drawable comes from the application
		// object cast at the top of the method; this activity is passed as the context, and the
		// two boolean flags go to Global unchanged, so their meaning is settled there.
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));

	}

	/**
	 * Only records a breadcrumb. The rows built in onCreate stay in place, so an instance that is
	 * stopped but not destroyed shows them again when it returns, without rebuilding.
	 */
	@Override
	public void onStop() {
		// Code 134 is recorded before super.onStop runs, so it precedes anything the superclass
		// does while stopping.
		Global.logBreadcrumb(134);
		// Required by the platform: an onStop override that does not call through to super causes
		// the framework to throw SuperNotCalledException.
		super.onStop();
	}

	/**
	 * Container for the sound rows. It is null until onCreate finds it by id after inflating the
	 * layout, and it is package-private, so other classes in this package can reach it.
	 */
	LinearLayout soundsLayout;
	/**
	 * Container for the image rows, filled by the second loop in onCreate. Like soundsLayout it is
	 * assigned only after setContentView has run.
	 */
	LinearLayout imagesLayout;
	
	/**
	 * Returns one HTML anchor per sound credit. The href is the page opened on tap, and the anchor
	 * body is the label shown in the row. Each entry is a separate link, so one label can appear
	 * on several rows with different hrefs. Because entries are parsed as HTML, a label that
	 * contains an angle bracket or ampersand needs to be written as an entity to display as typed.
	 */
	private String[] getSoundCredits() {
		// Single quotes delimit each href, so the Java strings need no escaped double quotes. A
		// new entry should keep the same anchor form for fromHtml to produce a tappable label.
		return new String[] {
				"<a href='http://www.freesound.org/people/recordist01/sounds/161662/'>recordist01</a>",
				"<a href='http://www.freesound.org/people/recordist02/sounds/149249/'>recordist02</a>",
				"<a href='http://www.freesound.org/people/recordist03/sounds/169911/'>recordist03</a>",
				"<a href='http://www.freesound.org/people/recordist04/sounds/120325/'>recordist04</a>",
				"<a href='http://www.freesound.org/people/recordist05/sounds/110393/'>recordist05",
				"<a href='http://www.freesound.org/people/recordist06/sounds/36391/'>recordist06</a>",
				"<a href='http://www.freesound.org/people/recordist07/sounds/131553/'>recordist07</a>",
				"<a href='http://soundbible.com/865-Orca.html'>nps</a>",
				"<a href='http://www.freesound.org/people/recordist08/sounds/70953/'>recordist08</a>",
				"<a href='http://www.freesound.org/people/recordist09/sounds/161579/'>recordist09</a>",
				"<a href='http://www.freesound.org/people/recordist10/sounds/159932/'>recordist10</a>",
				"<a href='http://www.freesound.org/people/recordist11/sounds/23404/'>recordist11</a>",
				"<a href='http://www.freesound.org/people/recordist12/sounds/114390/'>recordist12</a>",
				"<a href='http://www.freesound.org/people/recordist13/sounds/81874/'>recordist13</a>",
				"<a href='http://www.freesound.org/people/recordist14/sounds/34968/'>recordist14</a>",
				"<a href='http://soundbible.com/863-Dolphins.html'>recordist15</a>",
				"<a href='http://www.freesound.org/people/recordist16/sounds/120326/'>recordist16</a>",
				"<a href='http://www.freesound.org/people/recordist17/sounds/118197/'>recordist17</a>",
				"<a href='http://www.freesound.org/people/recordist18/sounds/162350/'>recordist18</a>",
				"<a href='http://www.freesound.org/people/recordist19/sounds/88449/'>recordist19</a>",
				"<a href='http://www.freesound.org/people/recordist20/sounds/68960/'>recordist20</a>",
				"<a href='http://www.freesound.org/people/recordist21/sounds/125966/'>recordist21</a>",
				"<a href='http://www.freesound.org/people/recordist22/sounds/62859/'>recordist22</a>",
				"<a href='http://www.freesound.org/people/recordist23/sounds/45521/'>recordist23</a>",
				"<a href='http://www.freesound.org/people/recordist24/sounds/19992/'>recordist24</a>",
				"<a href='http://www.freesound.org/people/recordist25/sounds/152045/'>recordist25</a>",
				"<a href='http://www.freesound.org/people/recordist26/sounds/66992/'>recordist26</a>",
				"<a href='http://www.freesound.org/people/recordist27/sounds/156694/'>recordist27</a>",
				"<a href='http://www.freesound.org/people/recordist28/sounds/113997/'>recordist28</a>",
				"<a href='http://www.freesound.org/people/recordist29/sounds/154833/'>recordist29</a>",
				"<a href='http://www.freesound.org/people/recordist30/sounds/47431/'>recordist30</a>",
				"<a href='http://www.freesound.org/people/recordist31/sounds/167457/'>recordist31</a>",
				"<a href='http://www.freesound.org/people/recordist28/sounds/18445/'>recordist28</a>",
				"<a href='http://www.freesound.org/people/recordist18/sounds/157912/'>recordist18</a>",
				"<a href='http://www.freesound.org/people/recordist32/sounds/95101/'>recordist32</a>",
				"<a href='http://www.freesound.org/people/recordist33/sounds/101823/'>recordist33</a>",
				"<a href='http://www.freesound.org/people/recordist34/sounds/62487/'>recordist34</a>",
				"<a href='http://www.freesound.org/people/recordist35/sounds/57027/'>recordist35</a>",
				"<a href='http://www.freesound.org/people/recordist23/sounds/57670/'>recordist23</a>",
				"<a href='http://www.freesound.org/people/recordist36/sounds/7521/'>recordist36</a>",
				"<a href='http://www.freesound.org/people/recordist37/sounds/47414/'>recordist37</a>",
				"<a href='http://www.freesound.org/people/recordist38/sounds/68068/'>recordist38</a>",
				"<a href='http://www.freesound.org/people/recordist38/sounds/68067/'>recordist38</a>",
				"<a href='http://www.freesound.org/people/recordist08/sounds/104581/'>recordist08</a>",
				"<a href='http://www.freesound.org/people/recordist39/sounds/137764/'>recordist39</a>",
				"<a href='http://www.freesound.org/people/recordist40/sounds/116223/'>recordist40</a>",
				"<a href='http://www.freesound.org/people/recordist41/sounds/44554/'>recordist41</a>",
				"<a href='http://www.freesound.org/people/recordist37/sounds/38518/'>recordist37</a>",
				"<a href='http://www.freesound.org/people/recordist42/sounds/54987/'>recordist42</a>",
				"<a href='http://www.freesound.org/people/recordist43/sounds/111393/'>recordist43</a>",
				"<a href='http://www.freesound.org/people/recordist40/sounds/100048/'>recordist40</a>",
				"<a href='http://www.freesound.org/people/recordist44/sounds/170745/'>recordist44</a>",
				"<a href='http://www.freesound.org/people/recordist45/sounds/25907/'>recordist45</a>",
				"<a href='http://www.freesound.org/people/recordist46/sounds/56380/'>recordist46</a>",
				"<a href='http://www.freesound.org/people/recordist47/sounds/85163/'>recordist47</a>",
				"<a href='http://www.freesound.org/people/recordist48/sounds/60830/'>recordist48</a>",
				"<a href='http://www.freesound.org/people/recordist49/sounds/85911/'>recordist49</a>",
				"<a href='http://www.freesound.org/people/recordist50/sounds/102908/'>recordist50</a>",
				"<a href='http://www.freesound.org/people/recordist51/sounds/79283/'>recordist51</a>",
				"<a href='http://www.freesound.org/people/recordist52/sounds/60608/'>recordist52</a>",
				"<a href='http://www.freesound.org/people/recordist47/sounds/84623/'>recordist47</a>",
				"<a href='http://www.freesound.org/people/recordist53/sounds/114609/'>recordist53</a>",
				"<a href='http://www.freesound.org/people/recordist54/sounds/40871/'>recordist54</a>",
				"<a href='http://www.freesound.org/people/recordist55/sounds/42859/'>recordist55</a>",
				"<a href='http://www.freesound.org/people/recordist56/sounds/134925/'>recordist56</a>",
				"<a href='http://www.freesound.org/people/recordist57/sounds/61099/'>recordist57</a>",
				"<a href='http://www.freesound.org/people/recordist58/sounds/164718/'>recordist58</a>",
				"<a href='http://www.freesound.org/people/recordist59/sounds/128564/'>recordist59</a>",
				"<a href='http://www.freesound.org/people/recordist59/sounds/29818/'>recordist59</a>",
				"<a href='http://www.freesound.org/people/recordist59/sounds/29705/'>recordist59</a>",
				"<a href='http://www.freesound.org/people/recordist18/sounds/168446/'>recordist18</a>",
				"<a href='http://www.freesound.org/people/recordist60/sounds/53415/'>recordist60</a>",
				"<a href='http://www.freesound.org/people/recordist61/sounds/184503/'>recordist61</a>",
				"<a href='http://www.freesound.org/people/recordist62/sounds/149024/'>recordist62</a>",
				"<a href='http://www.freesound.org/people/recordist15/sounds/33848/'>recordist15</a>",
				"<a href='http://www.freesound.org/people/recordist63/sounds/195433/'>recordist63</a>",
				"<a href='http://www.freesound.org/people/recordist64/sounds/121946/'>recordist64</a>",
				"<a href='http://www.freesound.org/people/recordist65/sounds/199638/'>recordist65</a>",
				"<a href='http://www.freesound.org/people/recordist66/sounds/120807/'>recordist66</a>",
				"<a href='http://www.freesound.org/people/recordist67/sounds/184950/'>recordist67</a>",
				"<a href='http://www.freesound.org/people/recordist23/sounds/66472/'>recordist23</a>",
				"<a href='http://www.freesound.org/people/recordist68/sounds/31768/'>recordist68</a>",
				"<a href='http://www.freesound.org/people/recordist08/sounds/50585/'>recordist08</a>",
				"<a href='http://www.freesound.org/people/recordist69/sounds/196672/'>recordist69</a>",
				"<a href='http://www.freesound.org/people/recordist24/sounds/57794/'>recordist24</a>",
				"<a href='http://www.freesound.org/people/recordist24/sounds/55017/'>recordist24</a>",
				"<a href='http://www.freesound.org/people/recordist18/sounds/163727/'>recordist18</a>",
				"<a href='http://www.freesound.org/people/recordist70/sounds/181955/'>recordist70</a>",
				"<a href='http://www.freesound.org/people/recordist71/sounds/193296/'>recordist71</a>",
				"<a href='http://www.freesound.org/people/recordist23/sounds/33395/'>recordist23</a>",
				"<a href='http://www.freesound.org/people/recordist72/sounds/188375/'>recordist72</a>",
				"<a href='http://www.freesound.org/people/recordist08/sounds/185134/'>recordist08</a>",
				"<a href='http://www.freesound.org/people/recordist73/sounds/188735/'>recordist73</a>",
				"<a href='http://www.freesound.org/people/recordist73/sounds/188734/'>recordist73</a>",
				"<a href='http://www.freesound.org/people/recordist74/sounds/138344/'>recordist74</a>",
				"<a href='http://www.freesound.org/people/recordist75/sounds/75162/'>recordist75</a>",
				"<a href='http://www.freesound.org/people/recordist76/sounds/200334/'>recordist76</a>",
				"<a href='http://www.freesound.org/people/recordist77/sounds/132719/'>recordist77</a>",
				"<a href='http://www.freesound.org/people/recordist69/sounds/194963/'>recordist69</a>",
				"<a href='http://www.freesound.org/people/recordist47/sounds/72027/'>recordist47</a>",
				"<a href='http://www.freesound.org/people/recordist78/sounds/87075/'>recordist78</a>",
				"<a href='http://www.freesound.org/people/recordist79/sounds/39557/'>recordist79</a>",
				"<a href='http://www.freesound.org/people/recordist80/sounds/1281/'>recordist80</a>",
				"<a href='http://www.freesound.org/people/recordist81/sounds/23088/'>recordist81</a>",
				"<a href='http://www.freesound.org/people/recordist82/sounds/24362/'>recordist82</a>",
				"<a href='http://www.freesound.org/people/recordist83/sounds/177843/'>recordist83</a>",
				"<a href='http://www.freesound.org/people/recordist84/sounds/110216/'>recordist84</a>",
				"<a href='http://www.freesound.org/people/recordist84/sounds/112071/'>recordist84</a>",
				"<a href='http://www.freesound.org/people/recordist85/sounds/47966/'>recordist85</a>",
				"<a href='http://www.freesound.org/people/recordist86/sounds/92002/'>recordist86</a>",
				"<a href='http://www.freesound.org/people/recordist87/sounds/90061/'>recordist87</a>",
				"<a href='http://www.freesound.org/people/recordist88/sounds/173205/'>recordist88</a>",
				"<a href='http://www.freesound.org/people/recordist89/sounds/144971/'>recordist89</a>",
				"<a href='http://www.freesound.org/people/recordist90/sounds/124001/'>recordist90</a>",
				"<a href='http://www.freesound.org/people/recordist91/sounds/171197/'>recordist91</a>",
				"<a href='http://www.freesound.org/people/recordist92/sounds/180451/'>recordist92</a>",
				"<a href='http://www.freesound.org/people/recordist93/sounds/49658/'>recordist93</a>",
				"<a href='http://www.freesound.org/people/recordist94/sounds/202163/'>recordist94</a>",
				"<a href='http://www.freesound.org/people/recordist95/sounds/148695/'>recordist95</a>",
				"<a href='http://www.freesound.org/people/recordist96/sounds/157619/'>recordist96</a>",
				"<a href='http://www.freesound.org/people/recordist70/sounds/173923/'>recordist70</a>",
				"<a href='http://www.freesound.org/people/recordist97/sounds/211367/'>recordist97</a>",
				"<a href='http://www.freesound.org/people/recordist97/sounds/211343/'>recordist97</a>",
				"<a href='http://www.freesound.org/people/recordist98/sounds/65509/'>recordist98</a>",
				"<a href='http://www.freesound.org/people/recordist99/sounds/98060/'>recordist99</a>",
				"<a href='http://www.freesound.org/people/recordist100/sounds/19460/'>recordist100</a>",
				"<a href='http://www.freesound.org/people/recordist87/sounds/90058/'>recordist87</a>",
				"<a href='http://www.freesound.org/people/recordist101/sounds/145449/'>recordist101</a>",
				"<a href='http://www.freesound.org/people/recordist101/sounds/145448/'>recordist101</a>",
				"<a href='http://www.freesound.org/people/recordist102/sounds/209315/'>recordist102</a>", 
		};
	}

	/**
	 * Same structure as getSoundCredits, but the result feeds the image container. Each string
	 * becomes one row whose label is the anchor body, array order is display order, and a label
	 * may repeat when several links share it.
	 */
	private String[] getImageCredits() {
		// Builds a new array on every call. Blank lines inside the initializer are ignored by
		// Java, so the number of image rows equals the number of string literals listed here.
		return new String[] {
				"<a href='http://openclipart.org/people/photographer001/lock2.svg'>photographer001</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315491574/in/set-72157632232602434/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer003/5462610145/'>photographer003</a>",
				"<a href='http://www.flickr.com/photos/photographer004/3444182969/'>photographer004</a>",
				"<a href='http://www.flickr.com/photos/photographer005/7637076872/'>photographer005</a>",
				"<a href='http://www.flickr.com/photos/usoceangov/5514332777/'>NOAA's National Ocean Service</a>",
				"<a href='http://www.sxc.hu/photo/1408474'>photographer006</a>",
				"<a href='http://www.flickr.com/photos/photographer007/447600605/'>photographer007</a>",
				"<a href='http://www.flickr.com/photos/photographer008/4140581446/'>photographer008</a>",
				"<a href='http://www.flickr.com/photos/photographer009/393977602/'>photographer009</a>",
				"<a href='http://www.flickr.com/photos/photographer010/4920621604/'>photographer010</a>",
				"<a href='http://www.flickr.com/photos/photographer011/4519830578/'>photographer011</a>",
				"<a href='http://www.flickr.com/photos/photographer012/911583053/'>photographer012</a>",
				"<a href='http://www.flickr.com/photos/photographer013/2425378283/'>photographer013</a>",
				"<a href='http://www.flickr.com/photos/photographer014/3698734248/'>photographer014</a>",
				"<a href='http://www.flickr.com/photos/photographer015/5206495255/'>photographer015</a>",
				"<a href='http://www.flickr.com/photos/photographer016/3741791754/'>photographer016</a>",
				"<a href='http://www.flickr.com/photos/photographer017/2190700451/'>photographer017</a>",
				"<a href='http://www.flickr.com/photos/photographer018/143575143/'>photographer018\t</a>",
				"<a href='http://www.flickr.com/photos/photographer019/5025266033/'>photographer019</a>",
				"<a href='http://www.flickr.com/photos/photographer020/65889645/'>photographer020</a>",
				"<a href='http://www.flickr.com/photos/photographer021/3149476462/'>photographer021</a>",
				"<a href='http://www.flickr.com/photos/photographer022/3958154174/'>photographer022</a>",
				"<a href='http://www.flickr.com/photos/photographer023/6230948125/'>photographer023</a>",
				"<a href='http://www.flickr.com/photos/photographer024/318257778/'>photographer024</a>",
				"<a href='http://www.flickr.com/photos/photographer025/2921542985/'>photographer025</a>",
				"<a href='http://www.flickr.com/photos/photographer026/1625214062/'>photographer026</a>",
				"<a href='http://www.flickr.com/photos/photographer027/3935647582/'>photographer027</a>",
				"<a href='http://www.flickr.com/photos/photographer028/5554453416/'>photographer028</a>",
				"<a href='http://www.flickr.com/photos/photographer029/4520560570/'>photographer029</a>",
				"<a href='http://www.flickr.com/photos/photographer030/5602583979/'>photographer030</a>",
				"<a href='http://www.flickr.com/photos/photographer031/3855182123/'>photographer031</a>",
				"<a href='http://www.flickr.com/photos/photographer032/2277278165/'>photographer032</a>",
				"<a href='http://www.flickr.com/photos/photographer033/3805284780/'>photographer033</a>",
				"<a href='http://www.flickr.com/photos/photographer034/6740152621/'>photographer034</a>",
				"<a href='http://www.flickr.com/photos/photographer035/2886627797/'>photographer035</a>",
				"<a href='http://www.flickr.com/photos/photographer036/6051473993/'>photographer036</a>",
				"<a href='http://www.flickr.com/photos/photographer037/3376793711/'>photographer037</a>",
				"<a href='http://www.flickr.com/photos/photographer038/7318282142/'>photographer038</a>",
				"<a href='http://www.flickr.com/photos/photographer039/1402368118/'>photographer039</a>",
				"<a href='http://www.flickr.com/photos/photographer040/511572319/'>photographer040</a>",
				"<a href='http://www.flickr.com/photos/photographer041/3551638908/'>photographer041</a>",
				"<a href='http://www.flickr.com/photos/photographer042/1712514113/'>photographer042</a>",
				"<a href='http://www.flickr.com/photos/photographer043/2839955762/'>photographer043</a>",
				"<a href='http://www.flickr.com/photos/photographer044/5017092631/'>photographer044</a>",
				"<a href='http://www.flickr.com/photos/photographer045/4061029990/'>photographer045</a>",
				"<a href='http://www.flickr.com/photos/photographer046/6135532222/'>photographer046</a>",
				"<a href='http://www.flickr.com/photos/photographer047/8031549325/'>photographer047</a>",
				"<a href='http://www.flickr.com/photos/photographer048/4849297549/'>photographer048</a>",
				"<a href='http://www.flickr.com/photos/photographer049/6258335411/'>photographer049</a>",
				"<a href='http://www.flickr.com/photos/photographer050/196504143/'>photographer050</a>",
				"<a href='http://www.flickr.com/photos/photographer051/4730749758/'>photographer051</a>",
				"<a href='http://www.flickr.com/photos/photographer052/1435363027/'>photographer052</a>",
				"<a href='http://www.flickr.com/photos/photographer053/3013862306/'>photographer053</a>",
				"<a href='http://www.flickr.com/photos/photographer054/5700514320/'>photographer054</a>",
				"<a href='http://www.flickr.com/photos/photographer055/8218798629/'>photographer055</a>",
				"<a href='http://www.flickr.com/photos/photographer056/5130767082/'>photographer056</a>",
				"<a href='http://www.flickr.com/photos/photographer057/2626142935/'>photographer057</a>",
				"<a href='http://www.flickr.com/photos/photographer058/4627440887/'>photographer058</a>",
				"<a href='http://www.flickr.com/photos/photographer059/2754079702/'>photographer059</a>",
				"<a href='http://www.flickr.com/photos/photographer060/5670166569/'>photographer060</a>",
				"<a href='http://www.flickr.com/photos/photographer061/506001746/'>photographer061</a>",
				"<a href='http://www.flickr.com/photos/photographer062/5672905756/'>photographer062</a>",
				"<a href='http://www.flickr.com/photos/photographer063/2688529035/'>photographer063</a>",
				"<a href='http://www.flickr.com/photos/photographer060/5670166913/'>photographer060</a>",
				"<a href='http://www.flickr.com/photos/photographer064/4719039727/'>photographer064</a>",
				"<a href='http://www.flickr.com/photos/photographer065/4076122751/'>photographer065</a>",
				"<a href='http://www.flickr.com/photos/photographer066/2988044190/'>photographer066</a>",
				"<a href='http://www.flickr.com/photos/photographer067/260809150/'>photographer067</a>",
				"<a href='http://www.flickr.com/photos/photographer068/4165980028/'>photographer068</a>",
				"<a href='http://www.flickr.com/photos/photographer066/903410982/'>photographer066</a>",
				"<a href='http://www.flickr.com/photos/uscpsc/8250133454/'>US CPSC</a>",
				"<a href='http://www.flickr.com/photos/photographer069/3352329679/'>photographer069</a>",
				"<a href='http://www.flickr.com/photos/photographer070/2407253800/'>photographer070</a>",
				"<a href='http://www.flickr.com/photos/photographer071/4469690533/'>photographer071</a>",
				"<a href='http://www.flickr.com/photos/photographer072/4673279782/'>photographer072</a>",
				"<a href='http://www.flickr.com/photos/photographer073/5652003224/'>photographer073</a>",
				"<a href='http://www.flickr.com/photos/photographer074/63762918/'>photographer074</a>",
				"<a href='http://www.flickr.com/photos/photographer075/3264766741/'>photographer075</a>",
				"<a href='http://www.flickr.com/photos/photographer076/2037552016/'>photographer076</a>",
				"<a href='http://www.flickr.com/photos/photographer077/2574417351/'>photographer077</a>",
				"<a href='http://www.flickr.com/photos/photographer078/4087502316/'>photographer078</a>",
				"<a href='http://www.flickr.com/photos/photographer079/858507200/'>photographer079</a>",
				"<a href='http://www.flickr.com/photos/photographer080/2714538451/'>photographer080</a>",
				"<a href='http://www.flickr.com/photos/photographer081/129070219/'>photographer081</a>",
				"<a href='http://www.flickr.com/photos/uscpsc/7060714591/'>US CPSC</a>",
				"<a href='http://www.flickr.com/photos/photographer082/1286566608/'>photographer082</a>",
				"<a href='http://www.flickr.com/photos/photographer083/4592788885/'>photographer083</a>",
				"<a href='http://www.flickr.com/photos/photographer084/5375376783/'>photographer084</a>",
				"<a href='http://www.flickr.com/photos/photographer085/7530040694/'>photographer085</a>",

				"<a href='http://www.flickr.com/photos/photographer086/5478665167/'>photographer086</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315409878/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314890233/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315391858/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer087/3547181209/'>photographer087</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315537342/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315900292/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314773055/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315858136/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314648275/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer088/4742739336/'>photographer088</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314773719/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314655433/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer089/4259515969/'>photographer089</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315930108/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8313888833/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315485182/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315953804/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315998156/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314847745/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314947171/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8313937111/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314791439/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314952553/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315477290/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315727204/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer090/3107346442/'>photographer090</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314832721/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315647738/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315398714/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315997954/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer091/4571808000/'>photographer091</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8314783299/'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer002/8315813914/in/set-72157632232602434'>photographer002</a>",
				"<a href='http://www.flickr.com/photos/photographer092/5657312637/sizes/o/'>photographer092</a>",
				"<a href='http://www.flickr.com/photos/photographer093/9994855704/sizes/o/'>photographer093</a>",
				"<a href='http://www.flickr.com/photos/photographer094/200059981/sizes/o/'>photographer094</a>",
				"<a href='http://www.flickr.com/photos/photographer095/9319608165/sizes/l/'>photographer095</a>",
				"<a href='http://www.flickr.com/photos/photographer096/7686220486/sizes/o/'>photographer096</a>",
				"<a href='http://www.flickr.com/photos/photographer097/38888388/sizes/o/'>photographer097</a>",
				"<a href='http://www.flickr.com/photos/photographer098/8269185058/sizes/o/'>photographer098</a>",
				"<a href='http://www.flickr.com/photos/photographer099/5571100306/sizes/o/'>photographer099</a>",
				"<a href='http://www.flickr.com/photos/photographer100/8672496337/sizes/o/'>photographer100</a>",
				"<a href='http://www.flickr.com/photos/photographer101/3634275166/sizes/o/'>photographer101</a>",
				"<a href='http://www.flickr.com/photos/photographer102/5560775375/sizes/o/'>photographer102</a>",
				"<a href='http://www.flickr.com/photos/photographer103/229089358/sizes/o/'>photographer103</a>",
				"<a href='http://www.flickr.com/photos/photographer104/4381922981/'>photographer104</a>",
				"<a href='http://www.flickr.com/photos/photographer105/1734092276/sizes/o/'>photographer105</a>",
				"<a href='http://www.flickr.com/photos/photographer106/2949148067/sizes/o/'>photographer106</a>",
				"<a href='http://www.flickr.com/photos/photographer107/7201179052/'>photographer107</a>",
				"<a href='http://www.flickr.com/photos/photographer108/2048357428/sizes/l/'>photographer108</a>",
				"<a href='http://www.flickr.com/photos/photographer109/24571048/sizes/o/'>photographer109</a>",
				"<a href='http://www.flickr.com/photos/photographer110/4038985402/sizes/l/'>photographer110</a>",
				"<a href='http://www.flickr.com/photos/photographer111/1035299951/sizes/o/'>photographer111</a>",
				"<a href='http://www.flickr.com/photos/photographer112/2172469059/sizes/o/'>photographer112</a>",
				"<a href='http://www.flickr.com/photos/photographer113/241626278/sizes/o/'>photographer113</a>",
				"<a href='http://www.flickr.com/photos/photographer114/438919308/sizes/o/'>photographer114</a>",
				"<a href='http://www.flickr.com/photos/photographer115/2540593398/sizes/l/'>photographer115</a>",
				"<a href='http://www.flickr.com/photos/photographer095/9319571755/sizes/l/'>photographer095</a>",
				"<a href='http://www.flickr.com/photos/photographer116/4400995943/sizes/o/'>photographer116</a>",
				"<a href='http://www.flickr.com/photos/photographer117/4812082809/sizes/o/'>photographer117</a>",
				"<a href='http://www.flickr.com/photos/photographer118/2570881245/sizes/o/'>photographer118</a>",
				"<a href='http://www.flickr.com/photos/photographer119/2840585154/sizes/o/'>photographer119</a>",
				"<a href='http://www.flickr.com/photos/photographer120/4734273610/sizes/o/'>photographer120</a>",
				"<a href='http://www.flickr.com/photos/photographer121/3645599211/sizes/o/'>photographer121</a>",
				"<a href='http://upload.wikimedia.org/wikipedia/commons/6/60/Puerto_Rican_Nightjar_on_a_tree_Guabairo_(5839923675).jpg'>Wikimedia</a>",
				"<a href='http://www.flickr.com/photos/photographer122/3194023281/'>photographer122</a>",
				"<a href='http://www.flickr.com/photos/photographer123/2552761429/sizes/o/'>photographer123</a>",
				"<a href='http://www.flickr.com/photos/photographer124/7969471/sizes/o/'>photographer124</a>",
				"<a href='http://www.flickr.com/photos/photographer125/3852930260/sizes/o/'>photographer125</a>",
				"<a href='http://www.flickr.com/photos/photographer126/4333729149/sizes/o/'>photographer126</a>",
				"<a href='http://www.flickr.com/photos/photographer127/2352622997/sizes/l/'>photographer127</a>",
				"<a href='http://www.flickr.com/photos/photographer128/2708737621/sizes/o/'>photographer128</a>",
				"<a href='http://www.flickr.com/photos/photographer129/3078498772/sizes/o/'>photographer129</a>",
				"<a href='http://www.flickr.com/photos/photographer130/12259104576/sizes/o/'>photographer130</a>",
				"<a href='http://www.flickr.com/photos/photographer131/4570147493/sizes/o/'>photographer131</a>",
				"<a href='http://www.flickr.com/photos/photographer132/3420246204/sizes/l/'>photographer132</a>",
				"<a href='http://www.flickr.com/photos/photographer133/6251799864/sizes/o/'>photographer133</a>",
				"<a href='http://www.flickr.com/photos/photographer134/2919472219/'>photographer134</a>",
				"<a href='http://www.flickr.com/photos/photographer135/5145173591/'>photographer135</a>",
				"<a href='http://www.flickr.com/photos/photographer136/6435052753/'>photographer136</a>",
				"<a href='http://www.flickr.com/photos/photographer137/864071049/sizes/o/'>photographer137</a>",
				"<a href='http://www.flickr.com/photos/photographer134/6036744161/sizes/o/'>photographer134</a>",
				"<a href='http://www.flickr.com/photos/photographer138/3830814124/sizes/o/'>photographer138</a>",
				"<a href='http://www.flickr.com/photos/photographer139/65233591/sizes/o/'>photographer139</a>",
				"<a href='http://www.flickr.com/photos/photographer140/3239087070/sizes/o/'>photographer140</a>",
				"<a href='http://www.flickr.com/photos/photographer141/7071089977/sizes/o/'>photographer141</a>",
				"<a href='http://www.flickr.com/photos/photographer142/1328287714/sizes/o/'>photographer142</a>",
				"<a href='http://www.flickr.com/photos/photographer143/1296110766/sizes/l/'>photographer143</a>",
				"<a href='http://www.flickr.com/photos/photographer144/2189953660/sizes/o/'>photographer144</a>",
				"<a href='http://www.flickr.com/photos/photographer145/5518215679/sizes/o/'>photographer145</a>",
				"<a href='http://www.flickr.com/photos/photographer146/3270245319/sizes/l/'>photographer146</a>",
				"<a href='http://www.flickr.com/photos/photographer147/7577887688/sizes/l/'>photographer147</a>",
				"<a href='http://www.flickr.com/photos/photographer148/4278003434/sizes/o/'>photographer148</a>",
				"<a href='http://www.flickr.com/photos/photographer138/3830825344/sizes/o/'>photographer138</a>",
				"<a href='http://www.flickr.com/photos/photographer149/5950552903/'>photographer149</a>",
				"<a href='http://www.flickr.com/photos/photographer150/921738874/sizes/o/'>photographer150</a>",
				"<a href='http://www.flickr.com/photos/photographer151/5049505433/sizes/o/'>photographer151</a>"

		};
	}
	/**
	 * Converts density-independent pixels into physical pixels for the current screen, rounded to
	 * the nearest whole pixel. It is used here only for row padding.
	 */
	private int dpToPx(int dp) {
	    // density is 1.0 on a baseline 160 dpi screen and scales in proportion to dpi, for example
	    // 2.0 at 320 dpi. It is read from the resources on every call, so it follows whatever
	    // display metrics the resources currently report.
	    float density = getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. With
	    // dp 5 and density 1.5, 7.5 plus 0.5 is 8.0, giving 8, where plain truncation would give
	    // 7; with density 0.75, 3.75 plus 0.5 is 4.25, giving 4. For negative input the cast
	    // truncates toward zero, so rounding differs there; every call in this class passes 5.
	    int px = (int)(dp * density + 0.5f);
	    return px;
	}

}
