package activitys.basic;

import model.ApiDmwAnswer;
import model.bean.MessageBean;

import views.DmwApiExceptionDialog;

/**
 * @puml interface für die open DialogMethoden
 * @see "Basic Layout{@link BasicLayoutActivity} und {@link BasicListViewLayoutActivity}" 
 */
public interface iBasicViewLayoutActivity{
	   /**
	    * Dialog methods that both base activities provide, so callers can open dialogs from
	    * either.
	    */
	   public void openDialog(String ueberschrift , String text);
	   public DmwApiExceptionDialog openMessageBeanDialog(MessageBean b);
	   public void openApiDmwExceptionDialog(ApiDmwAnswer e);
}
