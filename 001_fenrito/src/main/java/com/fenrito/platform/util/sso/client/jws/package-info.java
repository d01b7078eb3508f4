/**
 * Puts every JAXB-mapped type in this package into one shared XML namespace.
 */
@XmlSchema(namespace = "http://www.fenrito.com/platform/util/sso/client/jws")
package com.fenrito.platform.util.sso.client.jws;

import javax.xml.bind.annotation.XmlSchema;
