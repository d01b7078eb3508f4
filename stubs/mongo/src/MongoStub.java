/*
 * Stand-in for a MongoDB server on localhost:27017, used by the GridFS file store of 010_file
 * (FileServiceMongoImpl through com.fenrito.platform.mongo.dao.impl.GridFSDAOImpl, driver 3.12).
 * It is de.bwaldvogel:mongo-java-server: in memory by default, or kept in an H2 MVStore file when a
 * path is given as the second argument.
 *
 * Run: mvn -q -f stubs/mongo/pom.xml compile exec:java [-Dexec.args="27017 /path/to/mongo-stub.mv"]
 * Users for authenticated clients (ScramAuth): -Dmongo.users=user:password[,...], default fenrito:fenrito.
 */

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.h2.H2Backend;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

public class MongoStub {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		ScramAuth auth = new ScramAuth(System.getProperty("mongo.users", "fenrito:fenrito"));
		MongoBackend backend = args.length > 1 ? new H2Backend(args[1]) {
			@Override
			public Document handleCommand(Channel channel, String database, String command, Document query) {
				Document answer = auth.handle(channel, command, query);
				return answer != null ? answer : super.handleCommand(channel, database, command, query);
			}
		} : new MemoryBackend() {
			@Override
			public Document handleCommand(Channel channel, String database, String command, Document query) {
				Document answer = auth.handle(channel, command, query);
				return answer != null ? answer : super.handleCommand(channel, database, command, query);
			}
		};
		MongoServer server = new MongoServer(backend);
		server.bind("127.0.0.1", port);
		System.out.println("MongoDB stand-in listening on localhost:" + port
				+ (args.length > 1 ? " (data " + args[1] + ")" : " (in memory)"));
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
		Thread.currentThread().join();
	}
}
