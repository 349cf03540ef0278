/*
 * Turns an XML response into a Customer with its vendors, each vendor's locations and its deals,
 * and also keeps the response's error code, error message and ReturnFire text. Character data
 * collects in one builder that startElement and every endElement branch reset, so each closing tag
 * sees only the text since the last tag. Leaf tags write into whichever Customer, Vendor, Location
 * or Deal is current. A closing Vendor, Location or Deal tag appends the current object to its
 * list and starts a new one, and a closing Vendors, Deals or Locations tag hands the list to its
 * owner and starts a new list. The getters are read after parsing ends.
 */
package com.renmeto.nfc.flocktagmobile.handlers;

import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Deal;
import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Constants;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a Customer from a response. All work happens in endElement, using the
 * text gathered since the element's start.
 */
public class MobileCustomerHandler extends DefaultHandler
{
	private static final String TAG = "MobileCustomerHandler";

	/**
	 * SAX may deliver one text node in several characters calls; the chunks are appended here
	 * until the next tag.
	 */
	private StringBuilder mBuilder = null;
	/**
	 * Stays -1 when the response has no ErrorCode element.
	 */
	private int errorCode = -1;
	private String errorMessage = null;
	private String returnFire = null;
	private Customer mCustomer = null;
	/**
	 * These current objects are created in the constructor, so a leaf tag that comes before any
	 * closing container tag still has an object to write into.
	 */
	private Vendor vendor = null;
	private Deal deal = null;
	private Location location = null;
	private ArrayList<Vendor> vendors = null;
	private ArrayList<Deal> deals = null;
	private ArrayList<Location> locations = null;

	public MobileCustomerHandler()
	{
		super();
		
		mBuilder = new StringBuilder();
		vendors = new ArrayList<Vendor>();
		deals = new ArrayList<Deal>();
		locations = new ArrayList<Location>();
		
		mCustomer = new Customer();
		vendor = new Vendor();
		deal = new Deal();
		location = new Location();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
	{
		// Whitespace between tags (indentation) is dropped before the element's own text.
		clearBuilder();
	}
	
	/**
	 * Tags are matched on localName, ignoring case. SAX may pass an empty localName when namespace
	 * processing is off, and then only the final else branch would ever run.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if(localName.equalsIgnoreCase("Response"))
		{
			clearBuilder();
		} else if(localName.equalsIgnoreCase("ErrorCode"))
		{
			// Empty or non-numeric codes become -10, the general failure, because the finally block
			// always assigns code. For example, "12" gives 12 and "" gives -10.
			int code = Constants.CONNECTION_ERROR;
			try
			{
				// parseInt does not trim, so text such as " 12" with surrounding whitespace also
				// falls back to the default.
				code = Integer.parseInt(mBuilder.toString());
			} catch(NumberFormatException nfe)
			{
				nfe.printStackTrace();
			} finally
			{
				errorCode = code;
			}
			clearBuilder();
		} else if(localName.equalsIgnoreCase("errormsg"))
		{
			// Kept as raw text: an empty element gives an empty string, while a missing element
			// leaves null.
			errorMessage = mBuilder.toString();
			clearBuilder();
		} else if(localName.equalsIgnoreCase("ReturnFire"))
		{
			returnFire = mBuilder.toString();
			clearBuilder();
		} else if(localName.equalsIgnoreCase("imageurlprefix"))
		{
			mCustomer.setImageUrl(mBuilder.toString());
			clearBuilder();
		} 
		
		else if(localName.equalsIgnoreCase("useraccountid"))
		{
			mCustomer.setUserAccountId(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("useremailaddress"))
		{
			mCustomer.setUserEmailAddress(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("userphonenumber"))
		{
			mCustomer.setUserPhoneNumber(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("userpassword"))
		{
			mCustomer.setUserHashedPassword(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("userfirstname"))
		{
			mCustomer.setUserFirstName(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("userlastname"))
		{
			mCustomer.setUserLastName(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("UserHomeRegionLat"))
		{
			mCustomer.setUserLat(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("UserHomeRegionLon"))
		{
			mCustomer.setUserLon(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("userneighborhoodid"))
		{
			mCustomer.setUserNeighborhood(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("userrfid"))
		{
			mCustomer.setUserRFID(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("usersmsnotify"))
		{
			mCustomer.setUserSmsState(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("usertwit"))
		{
			mCustomer.setUserTwit(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("Vendor"))
		{
			// Example: in Vendors, Vendor, VendorName "A", Locations, Location, each closing tag
			// in turn fills name A, appends the location, gives the list to vendor A, appends A
			// and starts a new vendor; closing Vendors then hands the vendor list to the customer.
			vendors.add(vendor);
			vendor = new Vendor();
			clearBuilder();
		} 
		
		else if(localName.equalsIgnoreCase("VendorAboutText"))
		{
			vendor.setVendorAboutText(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorAggregateTotalStamps"))
		{
			vendor.setVendorAggregateTotalStamps(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorBannerImageLarge"))
		{
			vendor.setVendorBannerImageLarge(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorBannerImageMedium"))
		{
			vendor.setVendorBannerImageMedium(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorBannerImageSmall"))
		{
			vendor.setVendorBannerImageSmall(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorIconImageLarge"))
		{
			vendor.setVendorIconImageLarge(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorIconImageMedium"))
		{
			vendor.setVendorIconImageMedium(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorIconImageSmall"))
		{
			vendor.setVendorIconImageSmall(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorID"))
		{
			vendor.setVendorId(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("MiniBannerImageLarge"))
		{
			vendor.setVendorMiniBannerImageLarge(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("MiniBannerImageMedium"))
		{
			vendor.setVendorMiniBannerImageMedium(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("MiniBannerImageSmall"))
		{
			vendor.setVendorMiniBannerImageSmall(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorName"))
		{
			vendor.setVendorName(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorRules"))
		{
			vendor.setVendorRules(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorStampsPerReward"))
		{
			vendor.setVendorStampsPerReward(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("VendorTotalStamps"))
		{
			vendor.setVendorTotalStamps(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("Location"))
		{
			locations.add(location);
			location = new Location();
			clearBuilder();
		} 

		else if(localName.equalsIgnoreCase("LocationAddress"))
		{
			location.setLocationAddress(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationCity"))
		{
			location.setLocationCity(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationHours"))
		{
			location.setLocationHours(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationLat"))
		{
			location.setLocationLat(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationLon"))
		{
			location.setLocationLon(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationPhone"))
		{
			location.setLocationPhone(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationState"))
		{
			location.setLocationState(mBuilder.toString());
			clearBuilder();
		} else if(localName.equalsIgnoreCase("LocationZip"))
		{
			location.setLocationZip(mBuilder.toString());
			clearBuilder();
		} 	
		
		
		
		else if(localName.equalsIgnoreCase("Deal"))
		{
			// Deals are kept in a list of their own and are linked to a vendor only by the
			// DealVendorID text.
			deals.add(deal);
			deal = new Deal();
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealFeaturedDeal"))
		{
			deal.setDealFeaturedDeal(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealExpirationDate"))
		{
			deal.setDealExpirationDate(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealLogoImageLarge"))
		{
			deal.setDealLogoImageLarge(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealLogoImageMedium"))
		{
			deal.setDealLogoImageMedium(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealLogoImageSmall"))
		{
			deal.setDealLogoImageSmall(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealLongText"))
		{
			deal.setDealLongText(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealShortText"))
		{
			deal.setDealShortText(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealStartDate"))
		{
			deal.setDealStartDate(mBuilder.toString());
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("DealVendorID"))
		{
			deal.setDealVendorId(mBuilder.toString());
			clearBuilder();
		} 
		
		
		else if(localName.equalsIgnoreCase("Deals"))
		{
			// A fresh list is started so that a second Deals block does not append to the list
			// already handed to the customer.
			mCustomer.setDeals(deals);
			deals = new ArrayList<Deal>();
			clearBuilder();
		}
		
		else if(localName.equalsIgnoreCase("Vendors"))
		{
			mCustomer.setVendors(vendors);
			vendors = new ArrayList<Vendor>();
			clearBuilder();	
		} else if(localName.equalsIgnoreCase("Locations"))
		{
			vendor.setLocations(locations);
			locations = new ArrayList<Location>();
			clearBuilder();
		} 
		
		else
		{
			clearBuilder();
		}
		
	}
	
	/**
	 * Adds each chunk of text to the builder; startElement and endElement decide when it is reset.
	 */
	public void characters(char[] ch, int start, int length)
	{
		mBuilder.append(ch, start, length);
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	/**
	 * Returns the same Customer object that was filled during parsing, with only the fields whose
	 * tags appeared.
	 */
	public Customer getCustomer()
	{
		return mCustomer;
	}	
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public String getReturnFire()
	{
		return returnFire;
	}	

	/**
	 * A new builder is created instead of clearing the old one, so text read earlier with toString
	 * is left untouched.
	 */
	private void clearBuilder()
	{
			mBuilder = new StringBuilder();
	}

}
