// Stand-in for the installer's (InstallAnywhere's) API: only the members the actions use.
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
