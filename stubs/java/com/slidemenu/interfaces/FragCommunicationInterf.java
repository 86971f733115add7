// Stand-in for the SlidingMenu bundle's FragCommunicationInterf (no such artifact is served):
// the callbacks DashBoardActivity implements.
package com.slidemenu.interfaces;

public interface FragCommunicationInterf {

    void restartFetchingAllData();

    void switchToDetailContentListner();

    void LeftMenuContentClickListner(String mobileno, int pos);

    void otherAppClick(String errorTitle, String errorMsg, String data);

    void slideMenu();
}
