/* Stand-in for the MessageBroker's native libraries libjmb64 and libfq64, which the stand-in
 * com.entrust.MessageBroker does not need: MCSSocketHandler4Shinhan loads both by name. The build
 * compiles this empty file into target/native/libjmb64.so and libfq64.so (pom.xml, antrun). */
