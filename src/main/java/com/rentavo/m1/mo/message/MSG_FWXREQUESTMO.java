package com.rentavo.m1.mo.message;

import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;

/** MO request record: the MSG_FWXREQUEST layout, 382 bytes after the header. */
public class MSG_FWXREQUESTMO extends MSG_FWXREQUEST {
}
