/*
 * Stand-in for Cling's Android configuration, which jUPnP lacks. Here the phone's Wi-Fi is the loopback interface:
 * jUPnP is kept on it (it skips loopback by itself), SSDP goes out of lo only, datagrams from other sources are
 * dropped, and each UPnP service gets its own Jetty server, so that several can run in one JVM.
 */
package org.jupnp.android;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.DatagramProcessorImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * Unlike Cling's Android configuration, which runs registry maintenance every 3000 ms and serves
 * its resources under a /upnp namespace, this one keeps jUPnP's default interval and namespace.
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    private final InetAddress bindAddress;

    public AndroidUpnpServiceConfiguration() {
        this(null);
    }

    /**
     * @param bindAddress the loopback address to serve from, or null for the loopback interface's own
     */
    public AndroidUpnpServiceConfiguration(InetAddress bindAddress) {
        super(0, 0, false); // the public constructors refuse an Android runtime
        this.bindAddress = bindAddress;
    }

    /**
     * A pool that grows as needed. jUPnP's keeps 16 threads and queues the rest, so on shutdown, while the registry
     * is locked, a request waits in the queue behind tasks that wait for the lock, until it times out.
     */
    @Override
    protected ExecutorService createDefaultExecutorService() {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue<>(),
                new JUPnPThreadFactory(), new ThreadPoolExecutor.DiscardPolicy()); // as jUPnP's, on shutdown
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new LoopbackAddressFactory(streamListenPort, multicastResponsePort, bindAddress);
    }

    @Override
    protected DatagramProcessor createDatagramProcessor() {
        return new DatagramProcessorImpl() {
            @Override
            public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram)
                    throws UnsupportedDataException {
                if (!datagram.getAddress().isLoopbackAddress())
                    throw new UnsupportedDataException("Not from loopback: " + datagram.getAddress());
                return super.read(receivedOnAddress, datagram);
            }
        };
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
        return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
            @Override
            public synchronized void init(InetAddress bindAddress, int bindPort, Router router,
                    DatagramProcessor datagramProcessor) throws InitializationException {
                super.init(bindAddress, bindPort, router, datagramProcessor);
                try {
                    socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
                    socket.setLoopbackMode(false); // false enables the loop back of own multicasts
                } catch (Exception e) {
                    throw new InitializationException("Could not keep SSDP on loopback", e);
                }
            }
        };
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new OwnJettyContainer(),
                networkAddressFactory.getStreamListenPort()));
    }

    /** The loopback interface, which jUPnP skips by default, and its IPv4 address or the one given. */
    static class LoopbackAddressFactory extends NetworkAddressFactoryImpl {
        LoopbackAddressFactory(int streamListenPort, int multicastResponsePort, InetAddress bindAddress) {
            super(streamListenPort, multicastResponsePort);
            if (bindAddress != null) {
                bindAddresses.clear();
                bindAddresses.add(bindAddress);
            }
        }

        @Override
        protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
            return iface.isUp() && iface.isLoopback();
        }

        @Override
        protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
            return address.getAddress().length == 4 && address.isLoopbackAddress();
        }
    }

    /** jUPnP's Jetty container is one server for the whole JVM; this is one per UPnP service. */
    static class OwnJettyContainer implements ServletContainerAdapter {
        private Server server = new Server();

        @Override
        public synchronized void setExecutorService(java.util.concurrent.ExecutorService executorService) {
        }

        @Override
        public synchronized int addConnector(String host, int port) throws java.io.IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public synchronized void registerServlet(String contextPath, javax.servlet.Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (contextPath != null && !contextPath.isEmpty())
                handler.setContextPath(contextPath);
            handler.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(handler);
        }

        @Override
        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted() && !server.isStarting())
                    server.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public synchronized void stopIfRunning() {
            try {
                if (!server.isStopped() && !server.isStopping())
                    server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                server = new Server();
            }
        }
    }
}
