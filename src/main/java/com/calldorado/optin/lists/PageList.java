package com.calldorado.optin.lists;

import com.calldorado.optin.pages.BasePage;

import java.util.ArrayList;

public class PageList extends ArrayList<BasePage> {

    /**
     * This method searches a list to find a page by name
     *
     * @return the matching BasePage, or null if none matches
     */
    public BasePage findPageByName(String pagename) {
        for (BasePage page : this) {
            // The first match wins. A null pagename matches nothing, but a page whose name is null
            // throws.
            if (page.getPageName().equals(pagename)) {
                return page;
            }
        }

        return null;
    }
}
