package com.ibm.eserver.ic.navigation;

import java.applet.Applet;
import java.applet.AppletContext;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * An applet context that supplies the JavaScript window of the page holding
 * the applet, as the browser's Java plug-in did for JSObject.getWindow.
 */
public interface WindowContext {

   JSObject getWindow();

   /**
    * The window of the page holding the applet, from its applet context.
    */
   static JSObject getWindow(Applet applet) throws JSException {
      AppletContext context = applet.getAppletContext();
      JSObject window = context instanceof WindowContext ? ((WindowContext) context).getWindow() : null;
      if (window == null) {
         throw new JSException("No JavaScript window for the applet");
      }
      return window;
   }
}
