// Stand-in for the spring menu library (not served by any registry): the app only declares a
// field of this type and never creates one, so the type is all it needs.
package com.jpeng.jpspringmenu;

public class SpringMenu {
}
