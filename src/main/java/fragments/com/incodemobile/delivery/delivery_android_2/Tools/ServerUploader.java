/*
 * Builds an order document from the user's address details, the cart's products, optional payment
 * fields and the cart's bonuses. It writes the document to DeliveryInfo.xml in the app's files
 * directory and then starts an upload with a new RetrieveFeedTask. The root "data" element holds
 * three children in this order: userinfo, orderdata and bonus_data. MainActivity holds the current
 * upload task, and CreateXML replaces it on every call. The TAG_BONUS constants hold the same
 * names that CreateXML writes as literals.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.RetrieveFeedTask;
import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.UserInfoManager;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerUploader implements RetrieveFeedTask.CallbackCancel {
	private MainActivity mActivity;


    public static final String TAG_BONUS = "bonus";
	public static final String TAG_BONUS_DATA = "bonus_data";
    public static final String TAG_BONUS_ID = "bonus_id";
	public static final String TAG_BONUS_QUANTITY = "bonus_quantity";

	public ServerUploader(Context _context) {

		// The context must be a MainActivity, otherwise this cast throws ClassCastException.
		mActivity = (MainActivity) _context;
	}

	/**
	 * Each call overwrites DeliveryInfo.xml, and a parser or transformer exception reaches the
	 * caller before any upload task starts.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void CreateXML(UserInfoManager.UserInfo _UserInfo,String orderIDPayment,String payment)
			throws ParserConfigurationException, TransformerException {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("data");
		doc.appendChild(rootElement);

		// userinfo elements
		Element userinfo = doc.createElement("userinfo");
		rootElement.appendChild(userinfo);

		Element name = doc.createElement("name");
		name.appendChild(doc.createTextNode(_UserInfo.Name));
		userinfo.appendChild(name);

		// street
		Element street = doc.createElement("street");
		street.appendChild(doc.createTextNode(_UserInfo.Street));
		userinfo.appendChild(street);

		// house
		Element house = doc.createElement("house");
		house.appendChild(doc.createTextNode(_UserInfo.House));
		userinfo.appendChild(house);

		// building
		Element building = doc.createElement("building");
		building.appendChild(doc.createTextNode(_UserInfo.Section));
		userinfo.appendChild(building);

		// apartment
		Element apartment = doc.createElement("apartment");
		apartment.appendChild(doc.createTextNode(_UserInfo.Apartment));
		userinfo.appendChild(apartment);

		// floor
		Element floor = doc.createElement("floor");
		floor.appendChild(doc.createTextNode(_UserInfo.Floor));
		userinfo.appendChild(floor);

		// entrance
		Element entrance = doc.createElement("entrance");
		entrance.appendChild(doc.createTextNode(_UserInfo.Section));
		userinfo.appendChild(entrance);

		// phone
		Element phone = doc.createElement("phone");
		phone.appendChild(doc.createTextNode(_UserInfo.Phone));
		userinfo.appendChild(phone);

		// country
		Element country = doc.createElement("country");
		country.appendChild(doc.createTextNode(_UserInfo.Country));
		userinfo.appendChild(country);

		// city
		Element city = doc.createElement("city");
		city.appendChild(doc.createTextNode(_UserInfo.City));
		userinfo.appendChild(city);

		// zip
		Element zip = doc.createElement("zip");
		zip.appendChild(doc.createTextNode(_UserInfo.Zip));
		userinfo.appendChild(zip);

		// comment
		Element comment = doc.createElement("comment");
		comment.appendChild(doc.createTextNode(_UserInfo.Comment));
		userinfo.appendChild(comment);

		// orderdata elements
		Element orderdata = doc.createElement("orderdata");
		rootElement.appendChild(orderdata);


		CartManager cartManager = CartManager.getInstance(mActivity);


		// The count is re-read on every pass, and the product is fetched by position once per
		// field. Each product becomes name, quantity and price elements; for example, quantity 2
		// and price 350 give <quantity>2</quantity><price>350</price>.
		for (int i = 0; i < cartManager.getProductsCount(); i++) {
			// product elements
			Element product = doc.createElement("product");
			orderdata.appendChild(product);

			// name elements
			Element name_text = doc.createElement("name");
			name_text.appendChild(doc.createTextNode(cartManager.getProductByPosition(i).getName()));
			product.appendChild(name_text);

			// quantity elements
			Element quantity = doc.createElement("quantity");
			quantity.appendChild(doc.createTextNode(Integer.toString(cartManager.getProductByPosition(i).getQuantity())));
			product.appendChild(quantity);

			Element price = doc.createElement("price");
			price.appendChild(doc.createTextNode(Integer.toString(cartManager.getProductByPosition(i).getPrice())));
			product.appendChild(price);

		}
			// Both payment elements are placed after every product inside orderdata and are left
			// out when their argument is null; an empty string still yields an empty element.
			if (orderIDPayment!=null)
			{
				Element orderidPayment=doc.createElement("paymentOrderId");
				orderidPayment.appendChild(doc.createTextNode(orderIDPayment));
				orderdata.appendChild(orderidPayment);
			}
			if (payment!=null)
			{
				Element paymentType=doc.createElement("payment");
				paymentType.appendChild(doc.createTextNode(payment));
				orderdata.appendChild(paymentType);
			}



		//Write bonus data
        Element orderBonus = doc.createElement("bonus_data");
        // bonus_data is written even when there are no bonuses, as an empty element.
        rootElement.appendChild(orderBonus);

        for (int i = 0; i < cartManager.getBonusesCount(); i++)
		{

			Element bonus = doc.createElement("bonus");
			orderBonus.appendChild(bonus);

			Element bonus_id = doc.createElement("bonus_id");
			bonus_id.appendChild(doc.createTextNode(cartManager.getBonusByPosition(i).getId()));
			bonus.appendChild(bonus_id);

			Element bonus_quantity = doc.createElement("bonus_quantity");
			bonus_quantity.appendChild(doc.createTextNode(String.valueOf(cartManager.getBonusByPosition(i).getQuantity())));
			bonus.appendChild(bonus_quantity);

		}

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		// A Transformer with no output properties set copies the DOM to the file unchanged.
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(
				mActivity.getFilesDir().getAbsolutePath(), "DeliveryInfo.xml"));
		transformer.transform(source, result);

		File deliveryData = new File(
				mActivity.getFilesDir().getAbsolutePath(), "DeliveryInfo.xml");

		// a running upload is cancelled before a new one starts
		if (mActivity.getUploadTask() == null) {
			// An AsyncTask instance can execute only once, so each upload needs a new
			// RetrieveFeedTask; the activity is passed as the task argument.
			mActivity.setUploadTask(new RetrieveFeedTask(this, mActivity));
			mActivity.getUploadTask().execute(mActivity);
		} else {
			// cancel(true) may interrupt a running task and has no effect on one that has already
			// finished; either way the stored task is replaced.
			mActivity.getUploadTask().cancel(true);
			mActivity.setUploadTask(new RetrieveFeedTask(this, mActivity));
			mActivity.getUploadTask().execute(mActivity);
		}

	}

	@Override
	public void closeFragment() {

	}

	public interface Callback {
		public void closeFragment();

	}

}
