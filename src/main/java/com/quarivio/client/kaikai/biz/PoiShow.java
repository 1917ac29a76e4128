/*
 * Reads a poispace XML response through SAX and fills one field of this object per child section.
 * The inner handler keeps an integer state. The state is 0 before poispace, POISPACE (10) between
 * sections, and a section code while inside a section. A known opening tag creates a fresh
 * temporary value object and switches the state. Every start, text and end event inside that
 * section then goes to the object's own parser, until the section's closing tag stores the object
 * through a setter, clears the temporary and returns to POISPACE. The photos_count text is
 * gathered in a buffer without a state change, and callers read the results through the getters
 * once parsing ends.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ActivityList;
import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.KeyPhrases;
import com.quarivio.client.kaikai.vo.Photos;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Poi_Around;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.StatusesCount;
import com.quarivio.client.kaikai.vo.TipsCount;
import com.quarivio.client.kaikai.vo.TodorsCount;
import com.quarivio.client.kaikai.vo.Treasures;
import com.quarivio.client.kaikai.vo.UserConcises;
import com.quarivio.client.kaikai.vo.VisitorsCount;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds one parsed point-of-interest page; its fields are written only by the inner handler's
 * end-of-section branches or by direct setter calls.
 */
public class PoiShow extends Base
{

	
		/**
		 * Each field below stays null unless its section appears in the parsed response, because
		 * only the matching closing tag assigns it.
		 */
		private Poi poi;											//<poi></poi>
	 	private UserConcises visitors;								//<visitors></visitors>
	 	private UserConcises poiOwners;				//<owners></owners>
	 	private Statuses normals;									//<statuses_normal></statuses_normal>
	 	private Statuses tips;										//<statuses_tip></statuses_tip>
	 	private Statuses checkins;									//<statuses_checkin></statuses_checkin>
	 	private Treasures treasures;								//<treasures></treasures>
	 	private Coupons cop;								//<coupons></coupons>
	 	private Poi_Around poi_Around; 						//<around></around>
	 	private ActivityList activityList;						//<activities></activities>
	 	private VisitorsCount vcount;								//<visitors_count></visitors_count>
	 	
	 	private Photos photos;			//<photos></photos>
	 	private KeyPhrases keyPhrases;	//<keyphrases></keyphrases>
	 	/**
	 	 * Kept as the raw text of photos_count, not converted to a number, so any spacing in the
	 	 * element's text is kept as well.
	 	 */
	 	private String PhotosCount;		//<photos_count></photos_count>
	 	
	 	private TodorsCount	todocount;	//<todors_count></todors_count>
	 	private UserConcises todors;	//<todors></todors>
	 	
	 	private StatusesCount statusescount;	//<statuses_count></statuses_count>
	 	private Statuses statuses;				//<statuses></statuses>
	 	private TipsCount tipscount;			//<tips_count></tips_count>
	 	private Statuses mytodo;				//statuses_todo
	 	
	 	
	 	
		/**
		 * A new handler is built on every call, so temporaries and state start fresh for each
		 * parse, but all handlers write into this same PoiShow instance.
		 */
		@Override
		public DefaultHandler getDefaultHandler() 
		{
			return new MyDefaultHandler();
		}

		/**
		 * Non-static inner class, so it can store finished sections on the enclosing object
		 * through PoiShow.this.
		 */
		protected class MyDefaultHandler extends ProtocolErrorHandler
		{
			/**
			 * Each temp field is non-null only between its section's opening and closing tags.
			 * tempStatuses is shared by the five statuses sections. This works because a section
			 * can open only from POISPACE, so two sections are never open at once.
			 */
			Poi tempPoi = null;
			UserConcises tempUserConcises = null;
			UserConcises tempOwnerUserConcises = null;
			Statuses tempStatuses = null;
			Treasures tempTreasures = null;
			Coupons tempCoupons = null;
			Poi_Around tempPoi_Around = null;
			ActivityList tempActivityList = null;
			VisitorsCount tempVisitorsCount = null;
			
			TodorsCount tempTodorsCount = null;
			UserConcises tempTodors = null;
			StatusesCount tempStatusesCount = null;
			TipsCount tempTipsCount = null;
			
			KeyPhrases tempKeyPhrases = null;
			/**
			 * Taken once when keyphrases opens and reused for every event, unlike the other
			 * sections, which call their parser getter on each event.
			 */
			KeyPhrases.KeyPhrasesParser tempKeyPhrasesParser = null;
			/**
			 * Non-null only while inside photos_count; its presence is what makes POISPACE text
			 * get recorded.
			 */
			private StringBuffer buffer = null;
			
			Photos tempPhotos = null;
			
			/**
			 * All codes must differ from each other and from the start state 0, since a single
			 * switch on state routes every event.
			 */
			private static final int POISPACE = 10;
			
			private static final int POI = 1;
			private static final int VISITORS = 2;
			private static final int STATUSES_NORMAL = 3;
			private static final int STATUSES_TIP = 4;
			private static final int STATUSES_CHECKIN = 5;
			private static final int TREASURES = 6;
			private static final int COUPONS = 7;
			private static final int AROUND = 8;
			private static final int ACTIVITIES = 11;
			private static final int SHOPOWNERS = 12;
			private static final int VISITORSCOUNT = 13;
			private static final int KEYPHRASES = 14;
			private static final int PHOTOS = 15;
			
			private static final int TODORSCOUNT = 16;
			private static final int TODORS = 17;
			private static final int STATUSESCOUNT = 18;
			private static final int STATUSES = 19;
			private static final int TIPSCOUNT = 20;
			private static final int STATUSES_TODO = 21;
			
			/**
			 * The inherited handler sees each event first, then the state decides where it goes.
			 * For example, <poispace><poi><name> moves the state 0→10 on poispace and 10→1 on poi,
			 * and <name> is passed to tempPoi's parser.
			 */
			@Override
			public void startElement(String uri, String localName, String name,
					Attributes attributes) throws SAXException 
			{
				super.startElement(uri, localName, name, attributes);
				switch(state)
				{
				  case 0:
					  // Only a poispace root leaves state 0; any other element seen before it is
					  // ignored together with its text.
					  if("poispace".equals(localName))
					  {
						  state = POISPACE;
					  }
					  break;
				  // An unknown tag here leaves the state at POISPACE, so its own content is
				  // dropped. A child of it whose name matches a section would still open that
				  // section.
				  case POISPACE:
					  if("poi".equals(localName))
					  {
						  tempPoi = new Poi();
						  state = POI;
					  }
					  else if("visitors".equals(localName))
					  {
						  tempUserConcises = new UserConcises("visitor");
						  state = VISITORS;
					  }
					  else if("owners".equals(localName))
					  {
						  tempOwnerUserConcises = new UserConcises("owner");
						  state = SHOPOWNERS;
					  }
					  else if("statuses_normal".equals(localName)) 
					  {
						  tempStatuses = new Statuses();
						  state = STATUSES_NORMAL;
					  }
					  else if("statuses_tip".equals(localName)) 
					  {
						  tempStatuses = new Statuses();
						  state = STATUSES_TIP;
					  }
					  else if("statuses_checkin".equals(localName)) 
					  {
						  tempStatuses = new Statuses();
						  state = STATUSES_CHECKIN;
					  }
					  else if("treasures".equals(localName)) 
					  {
						  tempTreasures= new Treasures();
						  state = TREASURES;
					  }
					  else if("coupons".equals(localName))
					  {
						  tempCoupons  = new Coupons();
						  state = COUPONS;
					  }
					  else if("around".equals(localName))
					  {
						  tempPoi_Around = new Poi_Around();
						  state = AROUND;
					  }
					  else if("activities".equals(localName)) 
					  {
						  tempActivityList = new ActivityList();
						  state = ACTIVITIES;
					  }
					  else if("visitors_count".equals(localName)) 
					  {
						  tempVisitorsCount = new VisitorsCount();
						  state = VISITORSCOUNT;
					  }
					  else if("keyphrases".equals(localName)) 
					  {
						  tempKeyPhrases = new KeyPhrases();
						  tempKeyPhrasesParser = tempKeyPhrases.getKeyPhrasesParser();
						  state = KEYPHRASES;
					  }
					  else if("photos".equals(localName))
					  {
						  tempPhotos = new Photos();
						  state = PHOTOS;
					  }
					  else if("photos_count".equals(localName))
					  {
						  // No state change here; the text arrives through the POISPACE case in
						  // characters and is stored when the element closes.
						  buffer = new StringBuffer();
					  }
					  else if("todors_count".equals(localName)) 
					  {
						  tempTodorsCount = new TodorsCount();
						  state = TODORSCOUNT;
					  }
					  else if("todors".equals(localName)) 
					  {
						  tempTodors = new UserConcises("todor");
						  state = TODORS;
					  }
					  else if("statuses_count".equals(localName)) 
					  {
						  tempStatusesCount = new StatusesCount();
						  state = STATUSESCOUNT;
					  }
					  else if("statuses".equals(localName)) 
					  {
						  tempStatuses  = new Statuses();
						  state = STATUSES;
					  }
					  else if("tips_count".equals(localName)) 
					  {
						  tempTipsCount = new TipsCount();
						  state = TIPSCOUNT;
					  }
					  else if("statuses_todo".equals(localName)) 
					  {
						  tempStatuses = new Statuses();
						  state = STATUSES_TODO;
					  }
				      break;
				  // The section's own opening tag is not forwarded; the child parser receives only
				  // the elements nested inside it.
				  case POI:
					  if(tempPoi != null)
					  {
						  tempPoi.getPoiParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case VISITORS:
					  if(tempUserConcises!=null)
					  {
						  tempUserConcises.getUserConciseesParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  // These five states share tempStatuses and its parser; they differ only in which
				  // setter the closing tag calls.
				  case STATUSES_NORMAL:
				  case STATUSES_TIP:
				  case STATUSES_CHECKIN:
				  case STATUSES:
				  case STATUSES_TODO:
					  if(tempStatuses!=null)
					  {
						  tempStatuses.getStatusesParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case TREASURES:
					  if(tempTreasures!=null)
					  {
						  tempTreasures.getTreasuresParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case COUPONS:
					  if(tempCoupons!=null)
					  {
						  tempCoupons.getCouponParser().StartElement(uri,localName,name,attributes);
					  }
					   break;
				  case AROUND:
					  if(tempPoi_Around!=null)
					  {
						  tempPoi_Around.getAroundParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case ACTIVITIES:
					  if(tempActivityList!=null)
					  {
						  tempActivityList.getActivityParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case SHOPOWNERS:
					  if(tempOwnerUserConcises!=null) 
					  {
						  tempOwnerUserConcises.getUserConciseesParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case VISITORSCOUNT:
					  if(tempVisitorsCount!=null)
					  {
						  tempVisitorsCount.getUserConciseParser().StartElement(uri,localName,name,attributes);
					  }
					  break;
				  case KEYPHRASES:
					  // The test is on tempKeyPhrases while the call uses the cached parser; the
					  // two are set together on opening and cleared together on closing.
					  if(tempKeyPhrases != null)
					  {
						  tempKeyPhrasesParser.StartElement(uri,localName,name,attributes);
					  }
					  break;
				  case PHOTOS:
					  if(tempPhotos != null)
					  {
						  tempPhotos.getStatusesParser().StartElement(uri,localName,name,attributes);
					  }
					  break;
				  case TODORSCOUNT:
					  if(tempTodorsCount != null) 
					  {
						  tempTodorsCount.getTodorsCountParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case TODORS:
					  if(tempTodors != null) 
					  {
						  tempTodors.getUserConciseesParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case STATUSESCOUNT:
					  if(tempStatusesCount != null) 
					  {
						  tempStatusesCount.getStatusesCountParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  case TIPSCOUNT:
					  if(tempTipsCount != null) 
					  {
						  tempTipsCount.getTipsCountParser().StartElement(uri, localName, name, attributes);
					  }
					  break;
				  default:
					  break;
				}
			}

			
			/**
			 * SAX may split one text run across several calls, so each child parser and the buffer
			 * must append rather than replace. There is no case for state 0, so text outside
			 * poispace is discarded.
			 */
			public void characters(char[] ch, int start, int length)
			throws SAXException {
				super.characters(ch, start, length);
				switch(state)
				{
				case POI:
					if(tempPoi!=null)
					  {
						  tempPoi.getPoiParser().characters(ch, start, length);
					  }
					break;
				case VISITORS:
					if(tempUserConcises!=null)
					  {
						  tempUserConcises.getUserConciseesParser().characters(ch, start, length);
					  }
					break;
				case STATUSES:
				case STATUSES_NORMAL:
				case STATUSES_TIP:
				case STATUSES_CHECKIN:
				case STATUSES_TODO:
					if(tempStatuses!=null)
					  {
						  tempStatuses.getStatusesParser().characters(ch, start, length);
					  }
					break;
				case TREASURES:
					if(tempTreasures!=null)
					  {
						  tempTreasures.getTreasuresParser().characters(ch, start, length);
					  }
					break;
				case COUPONS:
					if(tempCoupons!=null)
					{
						tempCoupons.getCouponParser().characters(ch, start, length);
					}
					break;
				case AROUND:
					if(tempPoi_Around!=null)
					{
						tempPoi_Around.getAroundParser().characters(ch, start, length);
					}
					break;
				case ACTIVITIES:
					if(tempActivityList!=null)
					{
						tempActivityList.getActivityParser().characters(ch, start, length);
					}
					break;
				case SHOPOWNERS:
					if(tempOwnerUserConcises!=null) 
					{
						tempOwnerUserConcises.getUserConciseesParser().characters(ch, start, length);
					}
					break;
				case VISITORSCOUNT:
					if(tempVisitorsCount!=null)
					{
						tempVisitorsCount.getUserConciseParser().characters(ch, start, length);
					}
					break;
				case KEYPHRASES:
				    if(tempKeyPhrases != null)
				    {
						  tempKeyPhrasesParser.characters(ch, start, length);
					}
					break;
				case PHOTOS:
					if(tempPhotos != null)
					{
						tempPhotos.getStatusesParser().characters(ch, start, length);
					}
					break;
					
				case TODORSCOUNT:
					if(tempTodorsCount != null) 
					{
						tempTodorsCount.getTodorsCountParser().characters(ch, start, length);
					}
					break;
				case TODORS:
					if(tempTodors != null) 
					{
						tempTodors.getUserConciseesParser().characters(ch, start, length);
					}
					break;
				case STATUSESCOUNT:
					if(tempStatusesCount != null) 
					{
						tempStatusesCount.getStatusesCountParser().characters(ch, start, length);
					}
					break;
				case TIPSCOUNT:
					if(tempTipsCount != null) 
					{
						tempTipsCount.getTipsCountParser().characters(ch, start, length);
					}
					break;
				// Text between sections also lands in this state, but it is kept only while buffer
				// exists, that is, inside photos_count; whitespace between other sections is
				// dropped.
				case POISPACE:
					// text of <photos_count>
					if(buffer != null)
					{
						buffer.append(ch, start, length);
					}
					break;
					
				}
			}


			@Override
			public void endElement(String uri, String localName, String name)
					throws SAXException {
				// For most sections the closing-tag test runs before forwarding and nulls the
				// temporary first, so the child parser never sees its own section's closing tag.
				super.endElement(uri, localName, name);
				switch(state)
				{
				// Returning to 0 means a later poispace element would be parsed again and its
				// sections would overwrite the fields already set.
				case POISPACE:	
					if("poispace".equals(localName))
					{
						state = 0;
					}
					else if("photos_count".equals(localName))
					{
						if(buffer != null)
						{
							PoiShow.this.setPhotosCount(buffer.toString());
						}
						buffer = null;
					}
					  
					break;
				case POI:	
					// The first closing tag named poi while in this state ends the section,
					// whatever its nesting depth inside the section.
					if("poi".equals(localName))
					{
						PoiShow.this.setPoi(tempPoi);
						tempPoi = null;
						state = POISPACE;
					}
					if(tempPoi!= null)
					  {
						  tempPoi.getPoiParser().endElement(uri, localName, name);
					  }
					break;
				case VISITORS:	
					if("visitors".equals(localName))
					{
						PoiShow.this.setVisitors(tempUserConcises);
						tempUserConcises = null;
						state = POISPACE;
					}
					if(tempUserConcises!=null)
					  {
						  tempUserConcises.getUserConciseesParser().endElement(uri, localName, name);
					  }
					break;
				// Same pattern as POI; the shared tempStatuses is cleared so the next statuses
				// section starts from a new object.
				case STATUSES_NORMAL:	
					if("statuses_normal".equals(localName))
					{
						PoiShow.this.setNormals(tempStatuses);
						tempStatuses = null;
						state = POISPACE;
					}
					if(tempStatuses!=null)
					  {
						  tempStatuses.getStatusesParser().endElement(uri, localName, name);
					  }
					break;
				case STATUSES_TIP:	
					if("statuses_tip".equals(localName))
					{
						PoiShow.this.setTips(tempStatuses);
						tempStatuses = null;
						state = POISPACE;
					}
					if(tempStatuses!=null)
					  {
						  tempStatuses.getStatusesParser().endElement(uri, localName, name);
					  }
					break;
				case STATUSES_CHECKIN:	
					if("statuses_checkin".equals(localName))
					{
						PoiShow.this.setCheckins(tempStatuses);
						tempStatuses = null;
						state = POISPACE;
					}
					if(tempStatuses!=null)
					  {
						  tempStatuses.getStatusesParser().endElement(uri, localName, name);
					  }
					break;
				case TREASURES:	
					if("treasures".equals(localName))
					{
						PoiShow.this.setTreasures(tempTreasures);
						tempTreasures = null;
						state = POISPACE;
					}
					if(tempTreasures!=null)
					  {
						  tempTreasures.getTreasuresParser().endElement(uri, localName, name);
					  }
					break;
				case COUPONS:	
					if("coupons".equals(localName))
					{
						PoiShow.this.setCoupons(tempCoupons);
						tempCoupons = null;
						state = POISPACE;
					}
					if(tempCoupons!=null)
					  {
						  tempCoupons.getCouponParser().endElement(uri, localName, name);
					  }
					break;
				case AROUND:	
					if("around".equals(localName))
					{
						PoiShow.this.setAround(tempPoi_Around);
						tempPoi_Around = null;
						state = POISPACE;
					}
					if(tempPoi_Around!=null)
					  {
						  tempPoi_Around.getAroundParser().endElement(uri, localName, name);
					  }
					break;
				case ACTIVITIES:
					if("activities".equals(localName))
					{
						PoiShow.this.setActivityList(tempActivityList);
						tempActivityList = null;
						state = POISPACE;
					}
					if(tempActivityList!=null)
					  {
						  tempActivityList.getActivityParser().endElement(uri, localName, name);
					  }
					break;
				case SHOPOWNERS:
					if("owners".equals(localName))
					{
						PoiShow.this.setPoiOwners(tempOwnerUserConcises);
						tempOwnerUserConcises = null;
						state = POISPACE;
					}
					if(tempOwnerUserConcises!=null)
					  {
						  tempOwnerUserConcises.getUserConciseesParser().endElement(uri, localName, name);
					  }
					break;
				case VISITORSCOUNT:
					if("visitors_count".equals(localName))
					{
						PoiShow.this.setVcount(tempVisitorsCount);
						tempVisitorsCount = null;
						state = POISPACE;
					}
					if(tempVisitorsCount!=null)
					  {
						  tempVisitorsCount.getUserConciseParser().endElement(uri, localName, name);
					  }
					break;
				case KEYPHRASES:
					// Unlike the other sections, the parser gets the event before the closing-tag
					// test, so the keyphrases parser also receives </keyphrases>.
					tempKeyPhrasesParser.endElement(uri, localName, name);
				  if("keyphrases".equals(localName))
				  {
					 PoiShow.this.setKeyPhrases(tempKeyPhrases);
					 tempKeyPhrases = null;
					 tempKeyPhrasesParser = null;
					 state = POISPACE;
				  }
				  if(tempKeyPhrases!=null)
				  {
			
				  }
				break;
				case PHOTOS:
					// The finished Photos object is stored and the state returns to POISPACE, so
					// later tags are routed as new sections.
					if("photos".equals(localName))
					{
						PoiShow.this.setPhotos(tempPhotos);
						tempPhotos = null;
						state = POISPACE;
					}
					if(tempPhotos != null)
					{
						tempPhotos.getStatusesParser().endElement(uri, localName, name);
					}
					break;
					
				case TODORSCOUNT:
					if("todors_count".equals(localName))
					{
						PoiShow.this.setTodocount(tempTodorsCount);
						tempTodorsCount = null;
						state = POISPACE;
					}
					if(tempTodorsCount!=null)
					{
						tempTodorsCount.getTodorsCountParser().endElement(uri, localName, name);
					}
					break;
				case TODORS:
					if("todors".equals(localName))
					{
						PoiShow.this.setTodors(tempTodors);
						tempTodors = null;
						state = POISPACE;
					}
					if(tempTodors != null)
					{
						tempTodors.getUserConciseesParser().endElement(uri, localName, name);
					}
					break;
				case STATUSESCOUNT:
					if("statuses_count".equals(localName))
					{
						PoiShow.this.setStatusescount(tempStatusesCount);
						tempStatusesCount = null;
						state = POISPACE;
					}
					if(tempStatusesCount!=null)
					{
						tempStatusesCount.getStatusesCountParser().endElement(uri, localName, name);
					}
					break;
				// Uses the same shared tempStatuses as the other four statuses states; only the
				// setter differs.
				case STATUSES:
					if("statuses".equals(localName))
					{
						PoiShow.this.setStatuses(tempStatuses);
						tempStatuses = null;
						state = POISPACE;
					}
					if(tempStatuses != null)
					{
						tempStatuses.getStatusesParser().endElement(uri, localName, name);
					}
					break;
				case TIPSCOUNT:
					if("tips_count".equals(localName))
					{
						PoiShow.this.setTipscount(tempTipsCount);
						tempTipsCount = null;
						state = POISPACE;
					}
					if(tempTipsCount!=null)
					{
						tempTipsCount.getTipsCountParser().endElement(uri, localName, name);
					}
					break;
				case STATUSES_TODO:
					if("statuses_todo".equals(localName))
					{
						PoiShow.this.setMytodo(tempStatuses);
						tempStatuses = null;
						state = POISPACE;
					}
					if(tempStatuses != null)
					{
						tempStatuses.getStatusesParser().endElement(uri, localName, name);
					}
					break;
				// States 0 and POISPACE end tags other than poispace and photos_count fall through
				// without effect.
				default:
					break;
				}
			}
		}




		public Poi getPoi() {
			return poi;
		}


		public void setPoi(Poi poi) {
			this.poi = poi;
		}


		public UserConcises getVisitors() {
			return visitors;
		}


		public void setVisitors(UserConcises visitors) {
			this.visitors = visitors;
		}


		public UserConcises getPoiOwners() {
			return poiOwners;
		}


		public void setPoiOwners(UserConcises poiOwners) {
			this.poiOwners = poiOwners;
		}


		public Statuses getNormals() {
			return normals;
		}


		public void setNormals(Statuses normals) {
			this.normals = normals;
		}


		public Statuses getTips() {
			return tips;
		}


		public void setTips(Statuses tips) {
			this.tips = tips;
		}


		public Statuses getCheckins() {
			return checkins;
		}


		public void setCheckins(Statuses checkins) {
			this.checkins = checkins;
		}


		public Treasures getTreasures() {
			return treasures;
		}


		public void setTreasures(Treasures treasures) {
			this.treasures = treasures;
		}


		/**
		 * Backed by the field cop, which the coupons section fills.
		 */
		public Coupons getCoupons() {
			return cop;
		}


		public void setCoupons(Coupons coupons) {
			this.cop = coupons;
		}


		/**
		 * Called by the handler when </around> closes; the result is read back through getAround.
		 */
		public void setAround(Poi_Around tempPoi_Around) {
			this.poi_Around = tempPoi_Around;
		}
		
		public Poi_Around getAround()
		{
			return this.poi_Around;
		}

		public ActivityList getActivityList() {
			return activityList;
		}


		public void setActivityList(ActivityList activityList) {
			this.activityList = activityList;
		}


		public VisitorsCount getVcount() {
			return vcount;
		}


		public void setVcount(VisitorsCount vcount) {
			this.vcount = vcount;
		}
		
		public Photos getPhotos()
		{
			return this.photos;
		}
	
		public void setPhotos(Photos photos)
		{
			this.photos = photos;
		}
	
		public KeyPhrases getKeyPhrases()
		{
			return this.keyPhrases;
		}
		
		public void setKeyPhrases(KeyPhrases keyPhrases)
		{
			this.keyPhrases = keyPhrases;
		}
	
		/**
		 * Returns the untrimmed text collected between the photos_count tags, or null if the
		 * element never appeared.
		 */
		public String getPhotosCount()
		{
			return this.PhotosCount;
		}
		public void setPhotosCount(String PhotosCount)
		{
			this.PhotosCount= PhotosCount;
		}


		public TodorsCount getTodocount() {
			return todocount;
		}


		public void setTodocount(TodorsCount todocount) {
			this.todocount = todocount;
		}


		public UserConcises getTodors() {
			return todors;
		}


		public void setTodors(UserConcises todors) {
			this.todors = todors;
		}


		public StatusesCount getStatusescount() {
			return statusescount;
		}


		public void setStatusescount(StatusesCount statusescount) {
			this.statusescount = statusescount;
		}


		public Statuses getStatuses() {
			return statuses;
		}


		public void setStatuses(Statuses statuses) {
			this.statuses = statuses;
		}


		public TipsCount getTipscount() {
			return tipscount;
		}


		public void setTipscount(TipsCount tipscount) {
			this.tipscount = tipscount;
		}


		public Statuses getMytodo() {
			return mytodo;
		}


		public void setMytodo(Statuses mytodo) {
			this.mytodo = mytodo;
		}

	
	 
}
