/*
 * Runs HTTP GET and POST requests on background threads, with at most maxConnections running at
 * once, and reports each request's progress as events to a handler thread of its own. A caller
 * builds an AppRequest bound to an AppRequestHandler, sets method and params, and calls get. get
 * stores the URL and passes the request through enqueue into the pending list, and startNext moves
 * it to the active list and starts a thread for it. That thread's execute starts the handler
 * thread, posts a start event to the handler's queue, performs the exchange through HttpExchange,
 * and posts a finish or error event, which makes the handler's run loop call onFinish or onError
 * and stop. When execute ends, onRequestFinished frees the slot and starts the next pending
 * request unless close has been called, and the pending list, the active list and the closed flag
 * are only touched under this manager's monitor.
 */
package com.torvetia.app.sdk;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLException;

/**
 * Closing only sets the closed flag. After that, enqueue drops new requests and onRequestFinished
 * stops starting pending ones, while requests already running finish and still report to their
 * handlers.
 */
class AppRequestManager implements Closeable
{

    /// Objects
    // The context object
    private AppContext logger = null;

    // Handlers
    Map<String, AppRequestHandler> handlers = Collections.synchronizedMap(new LinkedHashMap<>());

    /// Class Variables
    // Number of parallel connections available
    private int maxConnections = 2;

    // List of active/pending requests
    private ArrayList<Runnable> activeRequests = new ArrayList<>();
    /**
     * A request sits in pendingRequests until startNext moves it, oldest first, into
     * activeRequests and starts its thread. It leaves activeRequests in onRequestFinished. Both
     * lists are changed only inside synchronized methods of this manager, and
     * activeRequests.size() is the count checked against maxConnections.
     */
    private ArrayList<Runnable> pendingRequests = new ArrayList<>();

    // User agent
    private String userAgent = "";

    // Closed handles' state
    private boolean closed;

    /**
     * Application Request Manager class constructor
     *
     * @apiNote         Initializes application request manager object.
     *
     * @param           maxConnections: The max number of connections
     *
     */
    public AppRequestManager(int maxConnections, AppContext appapi)
    {
        // maxConnections is stored as given. startNext compares it with the active count, so with
        // a value of zero or less no request ever starts.
        try
        {
            // The logger is assigned first so the catch below can use it. System.getProperty
            // returns null when http.agent is unset, so userAgent may end up null and is then put
            // into the agent headers as it is.
            this.logger = appapi;

            // Assign defaults
            closed = false;

            // Maximum number of connections available for the HTTP requests
            this.maxConnections = maxConnections;

            // Initialize the user agent
            userAgent = System.getProperty("http.agent");

        }
        catch (Exception e)
        {
            this.logger.log(e,'E',"An exception error inside AppRequestManager(maxConnections, appapi) : " + e.getMessage());
        }

    }

    /**
     * One HTTP call. get records its parameters and queues it on the manager, and the manager then
     * runs it on its own thread through run, which reports start and then success or failure to
     * the handler's queue. It is an inner class because execute reports back through
     * onRequestFinished and logs through the manager's logger.
     */
    public class AppRequest implements Runnable
    {
        // Http handle
        private HttpExchange exchange = null;

        // Http request type
        private int requestType = 0;
        /**
         * kind only chooses the log line execute writes before sending and is handed on to
         * HttpExchange.send. requestType is 1 for GET and 2 for POST, as set by get, and any other
         * value makes execute fail with an error event.
         */
        private int kind = 0;
        /**
         * params never reaches the URL or the body; HttpExchange uses it only to build the
         * User-Agent header.
         */
        private String params = "";

        // Http method
        private String method = "GET";

        // Response error codes
        private final String[] errorCodes = {"400","401"
                ,"402","403","404","405","406","407","408","409","410"
                ,"411","412","413","414","415","500","501","502","503"
                ,"504","505"};

        // Http request message
        private String message = "";
        /**
         * requestId is the tag carried by every RequestEvent this request posts and prefixes its
         * error log lines.
         */
        private String requestId;
        private long requestTime = 0;

        // Timeout
        private int timeout = 18;
        /**
         * Both timeouts are passed straight to URLConnection, which takes milliseconds and treats
         * zero as no timeout.
         */
        private int connectTimeout;
        private int readTimeout;

        //send Device user Agent
        private boolean sendDeviceAgent;

        // Http request handler
        private AppRequestHandler handler;

        /**
         * Description: Construct AppRequest object with configure Connection Timeout, Read Timeout, SendDeviceAgent :
         * <p>
         * This class is used to initialize the application connection request object.
         *
         * @API
         *  Requests
         *
         * @param requestId             		The request identification tag.
         * @param handler                 	   The http request report handler.
         * @param connectTimeout           Set connect time out value.
         * @param readTimeout            		Set read time out value.
         * @param sendDeviceAgent          Send device agent value.
         *
         */
        public AppRequest(String requestId, AppRequestHandler handler, int connectTimeout, int readTimeout, boolean sendDeviceAgent)
        {
            try
            {
                // Value init
                this.connectTimeout = connectTimeout;
                this.readTimeout = readTimeout;
                this.requestId = requestId;
                this.sendDeviceAgent = sendDeviceAgent;
                // The handler is required: schedule refuses to queue without one, and execute
                // turns its absence into a logged failure.
                this.handler = handler;
            }
            catch(Exception ex)
            {
                logger.log(ex,9,'E',"Failed to instantiate the meter request object");
            }
        }

        /**
         * Description : Set the meter request method
         *
         * @API
         *   Requests
         *
         * @param method             		The method type.
         *
         */
        void setMethod(String method)
        {
            // The method string is compared case-insensitively in get, HttpExchange and send. Only
            // GET and POST are handled there; any other value gets request type 1 but is still
            // passed to the connection word for word.
            this.method = method;
        }

        /**
         * Description : Set the meter request query params
         *
         * @API
         *   Requests
         *
         * @param params             		The method type params.
         *
         */
        void setParams(String params)
        {
            this.params = params;
        }

        /**
         * Description : Pushes a request into processing queue
         *
         * @API
         *   Requests
         *
         * @param   kind        The kind of request being sent
         * @param   requestType The HTTP request type (GET/POST)
         * @param   url         The url to the endpoint
         * @param   timeout     The timeout window we must complete when waiting on requests
         * @param   waitTime    The wait time after which request is allowed to continue
         * @return              true/false
         *
         */
        private boolean schedule(int kind, int requestType, String url, int timeout, long waitTime)
        {
            // Returns false only when there is no handler or something throws. A true result means
            // enqueue was called, but enqueue discards the request without notice once the manager
            // is closed.
            boolean retVal = false;

            try
            {
                // Assumed true up front; each failure path below sets it back to false.
                retVal = true;
                // Keeps timeout
                this.timeout = timeout;
                // Message
                this.message = url;
                // Store time to wait before execute request
                this.requestTime = waitTime;
                // Request type
                this.requestType = requestType;
                // The fields are filled before enqueue because startNext may start the thread at
                // once, and run reads kind, message and requestType. getQueue creates the
                // handler's queue if needed, so execute finds one.
                this.kind = kind;
                // Does handler has queue to signal
                if(this.handler != null)
                {
                    // Intializes transport (can throw)
                    this.handler.getQueue();
                    // Enqueue request (can throw)
                    enqueue(this);
                }
                else
                {
                    logger.log(9, 'E', "(%s) No callback object on create", this.requestId);
                    retVal = false;
                }

            }
            catch(Exception ex)
            {
                logger.log(ex, 9, 'E', "(%s) Failed creating HTTP request (%s)", this.requestId, url);
                retVal = false;
            }

            return retVal;
        }

        /**
         * Maps the method to a request type: POST gives 2, and GET or anything else gives 1, so
         * for example "put" yields 1. The type goes on to schedule, which only stores timeout and
         * waitTime.
         */
        public boolean get(int kind, String url, int timeout, long waitTime)
        {
            // Check type of request
            int type = 1;

            if(this.method.equalsIgnoreCase("POST"))
            {
                type = 2;
            }
            else if (this.method.equalsIgnoreCase("GET"))
            {
                type = 1;
            }

            return this.schedule(kind, type, url, timeout, waitTime);
        }

        /**
         * Runs on the thread that startNext creates for this request.
         */
        @Override
        public void run()
        {
            execute(this.kind);
        }

        /**
         * Posts a start event, performs the exchange, and then posts a closing event. That event
         * is type 3 when the status is not in errorCodes, and type 2 when it is or when anything
         * throws. Exceptions are mapped to a made-up status by their class, and the finally block
         * calls onRequestFinished so the connection slot is released even on failure.
         */
        private void execute(int kind)
        {
            String id = requestId;
            // queue stays null if the handler or its queue is missing. The catch blocks test for
            // that and then only log, because there is nowhere to report to.
            BlockingQueue<RequestEvent> queue = null;

            try
            {
                try
                {
                    // Get the request handler
                    AppRequestHandler local = handler;

                    // Check for valid handler object
                    if(local == null)
                    {
                        // This is a RuntimeException, so it lands in the first catch. With queue
                        // still null there, it is only logged and no event is posted.
                        throw new IllegalStateException("No request callback object on execution");                    }

                    // Get the event queue
                    queue = local.getQueue();

                    // Check for valid queue object
                    if(queue == null)
                    {
                        // After these checks, local.start() launches the handler thread that
                        // drains this queue. Thread.start may be called only once, so a handler
                        // serves a single request, and a second request on the same handler fails
                        // with IllegalThreadStateException, reported as status 999.
                        throw new IllegalStateException("Callback object has no queue");
                    }

                    // Start handler
                    local.start();

                    // Signal start
                    queue.put(new RequestEvent(1, this.requestType, id, SdkUtils.currentTimestamp(), 0, 0, null, null, null));

                    // Execute request
                    exchange = new HttpExchange(message,this.connectTimeout,readTimeout,method,params, sendDeviceAgent);

                    // Do httpExchange depending on requestType
                    if((this.requestType == 1) || (this.requestType == 2))
                    {
                        // The switch only picks a log line for kinds 0 to 6, and any other kind is
                        // sent without one. The full URL, with its query, goes into the log.
                        switch (kind)
                        {
                            case 0:
                                logger.log('I', "Config request. Sending message: %s", message);
                                break;

                            case 1:
                                logger.log('D', "Sending message: %s", message);
                                break;

                            case 2:
                                logger.log('D', "Sending message (from pending table): %s", message);
                                break;

                            case 3:
                                logger.log('D', "Sending message (TSV request): %s", message);
                                break;

                            case 4:
                                logger.log('D', "Sending message (Station Id request): %s", message);
                                break;

                            case 5:
                                logger.log('D', "Sending message (CAT request): %s", message);
                                break;

                            case 6:
                                logger.log('D', "Sending message (Immediate Error request): %s", message);
                                break;
                        }
                    }
                    else
                    {
                        // Reached when requestType is neither 1 nor 2; the exchange built above is
                        // then never sent.
                        throw new IllegalStateException("Invalid HTTP request type received");
                    }

                    // send connects, reads the status and, for codes below 300, the body. For
                    // example, a 404 reply is in errorCodes, so a type 2 event carries it. A 302
                    // is not in the list, so it goes out as a type 3 event with the redirect
                    // headers and a null body.
                    HttpResponse response = exchange.send(kind);

                    // Check return code
                    if(response != null)
                    {
                        // Create error or signal completion
                        if(isErrorStatus(response.getStatusCode()) == true)
                        {
                            queue.put(new RequestEvent(2, this.requestType, id, SdkUtils.currentTimestamp(), 0, 0, response, null, null));
                        }
                        else
                        {
                            queue.put(new RequestEvent(3, this.requestType, id, SdkUtils.currentTimestamp(), 0, 0, response, null, null));
                        }

                    }
                    else
                    {
                        // send either returns a response or throws, so this branch is a guard; if
                        // reached, it goes to the RuntimeException handler and gives status 999.
                        throw new IllegalStateException("Server response shouldn't be null here but it is.");
                    }

                }
                catch(RuntimeException ex)
                {
                    // Log error
                    logger.log(9, 'E', "(%s) %s", id, ex.getMessage());

                    // Put handler in ERROR state
                    if(queue != null)
                    {
                        try
                        {
                            HttpResponse response;

                            // RuntimeExceptions are reported with status 999 and the exception
                            // attached. They include the IllegalStateExceptions thrown above and a
                            // ClassCastException when the URL opens a connection that is not an
                            // HttpURLConnection.
                            response = new HttpResponse(999, null, null);
                            // Put on an unbounded LinkedBlockingQueue does not wait for space, but
                            // it can still throw InterruptedException, which the inner catches
                            // only log.
                            queue.put
                                    (
                                            new RequestEvent
                                                    (
                                                            2,
                                                            this.requestType,
                                                            id,
                                                            SdkUtils.currentTimestamp(),
                                                            0,
                                                            0,
                                                            response,
                                                            null,
                                                            ex
                                                    )
                                    );
                        }
                        catch(RuntimeException ex1)
                        {
                            logger.log(9, 'E', "RuntimeException occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                        catch(Exception ex2)
                        {
                            logger.log(9, 'E', "Exception occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                    }
                }
                catch (SocketTimeoutException ex)
                {
                    // Log error
                    logger.log(9, 'E', "(%s) %s", id, ex.getMessage());

                    // Put handler in ERROR state
                    if(queue != null)
                    {
                        try
                        {
                            HttpResponse response;

                            // A connect or read timeout is reported as status 408. The three
                            // IOException subclasses are caught before IOException itself, as Java
                            // requires, so each keeps its own code.
                            response = new HttpResponse(408, null, null); /** Submit event error */

                            queue.put
                                    (
                                            new RequestEvent
                                                    (
                                                            2,
                                                            this.requestType,
                                                            id,
                                                            SdkUtils.currentTimestamp(),
                                                            0,
                                                            0,
                                                            response,
                                                            null,
                                                            ex
                                                    )
                                    );
                        }
                        catch(RuntimeException ex1)
                        {
                            logger.log(9, 'E', "RuntimeException occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                        catch(Exception ex2)
                        {
                            logger.log(9, 'E', "Exception occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                    }
                }
                catch (SSLException ex)
                {
                    // Log error
                    logger.log(9, 'E', "(%s) %s", id, ex.getMessage());

                    // Put handler in ERROR state
                    if(queue != null)
                    {
                        try
                        {
                            HttpResponse response;

                            // TLS handshake and certificate failures are reported as status 403.
                            response = new HttpResponse(403, null, null); /** Submit event error */

                            queue.put
                                    (
                                            new RequestEvent
                                                    (
                                                            2,
                                                            this.requestType,
                                                            id,
                                                            SdkUtils.currentTimestamp(),
                                                            0,
                                                            0,
                                                            response,
                                                            null,
                                                            ex
                                                    )
                                    );
                        }
                        catch(RuntimeException ex1)
                        {
                            logger.log(9, 'E', "RuntimeException occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                        catch(Exception ex2)
                        {
                            logger.log(9, 'E', "Exception occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                    }
                }
                catch (UnknownHostException ex)
                {
                    // Log error
                    logger.log(9, 'E', "(%s) %s", id, ex.getMessage());

                    // Put handler in ERROR state
                    if(queue != null)
                    {
                        try
                        {
                            HttpResponse response;

                            // A host name that cannot be resolved is reported as status 404.
                            response = new HttpResponse(404, null, null);
                            queue.put
                                    (
                                            new RequestEvent
                                                    (
                                                            2,
                                                            this.requestType,
                                                            id,
                                                            SdkUtils.currentTimestamp(),
                                                            0,
                                                            0,
                                                            response,
                                                            null,
                                                            ex
                                                    )
                                    );
                        }
                        catch(RuntimeException ex1)
                        {
                            logger.log(9, 'E', "RuntimeException occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                        catch(Exception ex2)
                        {
                            logger.log(9, 'E', "Exception occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                    }
                }
                catch (IOException ex)
                {
                    // Log error
                    logger.log(9, 'E', "(%s) %s", id, ex.getMessage());

                    // Put handler in ERROR state
                    if(queue != null)
                    {
                        try
                        {
                            HttpResponse response;

                            // Any other IOException, including the unreadable response code thrown
                            // by readResponse, is reported as status 503.
                            response = new HttpResponse(503, null, null);
                            queue.put
                                    (
                                            new RequestEvent
                                                    (
                                                            2,
                                                            this.requestType,
                                                            id,
                                                            SdkUtils.currentTimestamp(),
                                                            0,
                                                            0,
                                                            response,
                                                            null,
                                                            ex
                                                    )
                                    );
                        }
                        catch(RuntimeException ex1)
                        {
                            logger.log(9, 'E', "RuntimeException occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                        catch(Exception ex2)
                        {
                            logger.log(9, 'E', "Exception occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Log error
                    logger.log(9, 'E', "(%s) %s", id, ex.getMessage());

                    // Put handler in ERROR state
                    if(queue != null)
                    {
                        try
                        {
                            HttpResponse response;

                            // Remaining checked exceptions, such as an InterruptedException while
                            // posting the start event, are reported as status 999.
                            response = new HttpResponse(999, null, null);
                            queue.put
                                    (
                                            new RequestEvent
                                                    (
                                                            2,
                                                            this.requestType,
                                                            id,
                                                            SdkUtils.currentTimestamp(),
                                                            0,
                                                            0,
                                                            response,
                                                            null,
                                                            ex
                                                    )
                                    );
                        }
                        catch(RuntimeException ex1)
                        {
                            logger.log(9, 'E', "RuntimeException occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                        catch(Exception ex2)
                        {
                            logger.log(9, 'E', "Exception occurred. (%s) Could not put request handler to ERROR state", id);
                        }
                    }
                }
                /* Catch Error cases to ensure if more connection handlers are waiting in the queue
                    ensure that they are handled */
                catch (Error error)
                {
                    // Only logs. No event is posted for an Error, so the handler thread is not
                    // told, but the finally block still frees the slot so pending requests go on.
                    logger.log(error, 'E', "An unrecoverable error encountered inside AppRequestManager#AppRequest thread : %s ", error.getMessage());
                }
            }
            finally
            {
                // onRequestFinished is synchronized on the manager, so this thread may wait while
                // another thread is enqueueing.
                try
                {
                    // Start next request
                    onRequestFinished(this);
                }
                catch (Exception ignore)
                {
                    logger.log(9, 'E', "(%s) Could not complete request", id);
                }
            }
        }

        private boolean isErrorStatus(int statusCode)
        {
            // Compares as strings: 404 becomes "404" and is found, while 200, 302 or 600 give
            // false and lead to a type 3 event.
            return Arrays.asList(errorCodes).contains(String.valueOf(statusCode));
        }

    }

    /**
     * Wraps one URLConnection. The constructor opens and configures it without connecting. send
     * sets the method, writes a POST body, connects and hands off to readResponse, which
     * classifies the status and reads the body. readResponse refuses to run unless send has set
     * mode, and it clears mode again after reading.
     */
    class HttpExchange
    {
        // Misc
        private String query = "";

        // Http request type
        private int mode = 0;
        private String method;
        /**
         * connection stays null if the URL can't be parsed or opened in the constructor; send
         * checks for that and throws IllegalStateException.
         */
        private URLConnection connection = null;

        /**
         * Holds the display name of the JVM default charset in the default locale, sent as the
         * Accept-Charset header.
         */
        private String charset = "";

        public HttpExchange(String url, int connectTimeout, int readTimeout, String method, String sdkParametersList, boolean sendDeviceAgent)
        {
            // Errors here are logged, not thrown. The object is still created, and any failure
            // shows up later when send runs.
            try
            {
                String requestHost;
                String connectionHost;
                try
                {
                    this.method = method;

                    charset = Charset.defaultCharset().displayName(Locale.getDefault());
                    if((method != null) && method.equalsIgnoreCase("POST"))
                    {
                        String[] url_params = url.split("\\?");
                        url = url_params[0];
                        query = (url_params.length > 1) ? url_params[1] : "";
                    }

                    URL u = new URL(url);
                    // openConnection does not contact the server; the network is used only once
                    // send connects.
                    connection = u.openConnection();
                    if(connection != null)
                    {
                        requestHost = u.getHost();
                        connectionHost = (connection.getURL() != null) ? connection.getURL().getHost() : "";
                        // Headers and timeouts are applied only when the host of
                        // connection.getURL() equals the parsed host, or when either one is empty
                        // or null. Otherwise the connection keeps default timeouts and no custom
                        // headers, and send still uses it.
                        if((connectionHost == null) || (requestHost == null) || connectionHost.isEmpty() || requestHost.isEmpty() || connectionHost.equals(requestHost))
                        {
                            connection.setRequestProperty("Accept-Charset", charset);
                            connection.setConnectTimeout(connectTimeout);
                            connection.setReadTimeout(readTimeout);
                            if(sendDeviceAgent)
                            {
                                // Sent only when sendDeviceAgent is set; the value is the
                                // http.agent property read in the manager constructor.
                                connection.setRequestProperty("X-Device-User-Agent", userAgent);
                            }
                            // When params is null the header is the device agent, and when it is
                            // empty the header is empty. Otherwise params is wrapped in three
                            // percent signs on each side, since %% in the format is a literal %.
                            // For example, "abc" becomes "%%%abc%%%".
                            connection.setRequestProperty("User-Agent", sdkParametersList == null ? userAgent : !sdkParametersList.isEmpty() ? String.format("%%%%%%%s%%%%%%", sdkParametersList) : sdkParametersList);
                        }
                        else
                        {
                            logger.log(9, 'E', "HTTP connection was redirected. Verify connection sign in");
                        }
                    }
                }
                catch (MalformedURLException e)
                {
                    // Reached only from the URL constructor. For POST the logged url is already
                    // stripped of its query.
                    logger.log(e, 9, 'E', "HTTP client creation failed. Malformated URL(%s)", url);
                }
            }
            catch(IOException ex)
            {
                logger.log(ex, 9, 'E', "HTTP client creation failed");
            }
            catch(Exception ex)
            {
                logger.log(ex, 9, 'E', "HTTP client creation failed");
            }
        }

        /**
         * Throws IllegalStateException when the constructor could not open a connection, which
         * execute reports as 999. The connection is disconnected in finally, after readResponse
         * has consumed the body.
         */
        private HttpResponse send(int kind) throws IOException
        {
            // Check handler validity
            if (connection == null)
            {
                throw new IllegalStateException("No connection object to execute HTTP GET");
            }

            // GET turns on input and sends no body, while POST turns on output and writes the
            // query before connect. Any other method leaves mode at 0, so readResponse throws
            // IllegalStateException after the connect and execute reports status 999.
            try
            {
                // Set HTTP method
                ((HttpURLConnection)connection).setRequestMethod(method);

                // Check for GET
                if ((method != null) && method.equalsIgnoreCase("GET"))
                {
                    // Set header
                    connection.setRequestProperty("Content-Type", "text/plain");

                    // Set operation mode to GET
                    mode = 1;

                    // Enable input
                    (connection).setDoInput(true);
                }
                else if ((method != null) && method.equalsIgnoreCase("POST"))
                {
                    // Set header
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // Set operation mode to POST
                    mode = 2;

                    // Enable output
                    (connection).setDoOutput(true);

                    // Prepare and send the body
                    Writer w = new OutputStreamWriter(connection.getOutputStream(), Charset.defaultCharset());
                    PrintWriter pw = new PrintWriter(w);
                    pw.print(query);
                    pw.flush();
                    // Closing the PrintWriter closes the writer and the connection's output
                    // stream, which completes the body; w.close() then repeats that close.
                    pw.close();
                    // getOutputStream has already connected, so for POST the connect call below
                    // has no further effect.
                    w.close();
                }

                // Perform operation
                connection.connect();

                // Read response message
                return readResponse();
            }
            finally
            {
                // Close connection
                ((HttpURLConnection)connection).disconnect();
            }
        }

        /**
         * Turns the connection's reply into an HttpResponse. It holds the status code, the body
         * only for codes below 300, and the header map only for 301, 302 and 303. Each range of
         * status codes gets its own log line.
         */
        private HttpResponse readResponse() throws IOException
        {
            // Check for valid state
            if (connection == null)
            {
                throw new IllegalStateException("There is no HTTP connection object");
            }
            else if (mode == 0)
            {
                throw new IllegalStateException("HTTP operation was not set yet");
            }

            // Get answer code
            int code = ((HttpURLConnection)connection).getResponseCode();
            // getResponseCode gives -1 when the reply is not valid HTTP. That becomes an
            // IOException, which execute reports as status 503.
            if(code < 0)
            {
                throw new IOException("Could not retrieve response code from HttpUrlConnection");
            }

            // Request answer
            String httpline;

            // Construct message
            httpline = "HTTP/1.1:" + code + "-" + (((HttpURLConnection)connection).getResponseMessage());

            // Classify code
            Map<String, List<String>> redirected = null;
            if (code < 200)    // Informational
            {
                logger.log('D',"Request information - %s", httpline);
            }
            else if (code < 300)   // Successful
            {
                logger.log('D',"Request succeeded - %s", httpline);
            }
            else if (code < 400)   // Relocation/redirected
            {
                logger.log(9,'E',"Request failed due to relocation/redirect error - %s", httpline);

                // Only these three codes keep the full header map, so the redirect target can be
                // read from it. Other 3xx codes return null headers.
                if(code == HttpURLConnection.HTTP_MOVED_TEMP ||
                        code == HttpURLConnection.HTTP_MOVED_PERM ||
                        code == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    redirected = ((HttpURLConnection)connection).getHeaderFields();
                }
            }
            else if (code < 500)   // Client error
            {
                logger.log(9,'E',"Request failed due to client error - %s", httpline);
            }
            else if (code < 600)   // Server error
            {
                logger.log(9,'E',"Request failed due to server error - %s", httpline);
            }
            else    // Unknown
            {
                logger.log(9,'E',"Request failed due to unknown error - %s", httpline);
            }

            // Check answer body
            String body = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            /**
             * Submitted HTTP requests DID NOT finish sucessfully
             */
            if (code >= 300)
            {
                // Reset state
                this.mode = 0;
            }
            /**
             * Submitted HTTP requests finished sucessfully
             */
            else
            {
                // For codes below 300 the body is read line by line and joined again with the
                // platform line separator. Each line, the last one included, ends with that
                // separator, so CRLF endings come out normalised. A failed read is logged and
                // leaves body null, but the status code is still returned.
                try
                {
                    // Create reader
                    is = connection.getInputStream();
                    isr = new InputStreamReader(is, Charset.defaultCharset());
                    br = new BufferedReader(isr);

                    // Read data there is
                    StringBuilder log = new StringBuilder();
                    String newLine = System.getProperty("line.separator");
                    if (newLine == null)
                        newLine = "\n";
                    String line;

                    // Read
                    while ((line = br.readLine()) != null)
                    {
                        log.append(line).append(newLine);
                    }

                    // Replace <br>s by newlines
                    int pos = log.indexOf("<br>");
                    // Each "<br>" is replaced by the separator, and the next search starts after
                    // the inserted text. For example, with separator "\n", a single line "a<br>b"
                    // is read as "a<br>b\n" and becomes "a\nb\n".
                    while (pos != -1)
                    {
                        log.replace(pos, pos + 4, newLine);
                        pos = log.indexOf("<br>", pos + newLine.length());
                    }

                    // Convert into string
                    body = log.toString();

                }
                catch (Exception e)
                {
                    // Catch errors here - just log them
                    logger.log(e, 9, 'E', "Failed to access request response");
                }
                finally
                {
                    // Closing runs in the order stream, reader, buffered reader. Closing br would
                    // also close the other two, and if an earlier close throws, the later ones are
                    // skipped.
                    try
                    {
                        // Close reader
                        if (is != null)
                            is.close();
                        if (isr != null)
                            isr.close();
                        if (br != null)
                            br.close();
                    }
                    catch (Exception ex)
                    {
                        logger.log(ex, 9, 'E', "Failed closing resources");
                    }

                    // Reset state
                    this.mode = 0;
                }
            }

            // Create response
            return new HttpResponse(code, body, redirected);
        }

    }

    /**
     * Holds the outcome of one request: a status code, an optional body and an optional header
     * map. The responses execute builds for failures, such as 999 or 503, carry neither a body nor
     * headers.
     */
    static class HttpResponse
    {
        // Operation status code
        int statusCode;

        // Message body
        String body;

        // Headers map
        Map<String, List<String>> headers;

        /**
         * Construct HttpResponse object
         *
         * @param statusCode:       Status code
         * @param body:             Response body
         * @param headers:          Response headers
         */
        HttpResponse(int statusCode, String body, Map<String, List<String>> headers)
        {
            // Copy fields
            this.statusCode = statusCode;
            this.body = body;
            this.headers = headers;
        }

        /**
         * Get status code.
         *
         * @return:                 Operation status code
         */
        int getStatusCode()
        {
            return statusCode;
        }

        /**
         * Get response body
         *
         * @return:                 Response body
         */
        String getBody()
        {
            return body;
        }

        /**
         * Get response headers
         *
         * @return:                 Response headers
         */
        Map<String, List<String>> getHeaders()
        {
            return headers;
        }
    }

    /**
     * One message on a handler's queue. type selects the callback in AppRequestHandler.run: 0
     * onIdle, 1 onStart, 2 onError and 3 onFinish. Every event this code builds has elapsedTime
     * and waitTime of 0 and a null message.
     */
    static class RequestEvent
    {
        /// Class Variables
        // Event type
        int type = -1;
        /**
         * Copies the AppRequest's type (1 GET, 2 POST); run does not pass it on to the callbacks.
         */
        int requestType = -1;

        // Message tag
        String tag = "";
        String message = "";

        // Timestamp to create message
        long timestamp = 0;
        // Wait time
        long waitTime = 0;
        // Elapsed time
        long elapsedTime = 0;

        // Associated server response
        HttpResponse response = null;

        // Associated error object
        Exception error = null;

    /**
     * Construct RequestEvent object
     *
     * @param type:         The request
     * @param requestType:  The request type
     * @param tag:          The message identification tag
     * @param timestamp:    The message timestamp
     * @param elapsedTime:  The elapsed time
     * @param waitTime:     The wait time
     * @param response:     The server response
     * @param message:      The error message
     * @param error:        The exception
     *
     */
    RequestEvent
    (
            int type,
            int requestType,
            String tag,
            long timestamp,
            long elapsedTime,
            long waitTime,
            HttpResponse response,
            String message,
            Exception error
    )
    {
        // Copy fields
        this.type = type;
        this.requestType = requestType;
        this.tag = tag;
        this.message = message;
        this.timestamp = timestamp;
        this.waitTime = waitTime;
        this.elapsedTime = elapsedTime;
        this.response = response;
        this.error = error;
    }

    /**
     * Get event type
     *
     * @return: event type
     */
        int getType()
        {
            return type;
        }

        /**
         * Get message identification tag
         *
         * @return: message tag
         */
        String getTag()
        {
            return tag;
        }

        /**
         * Get message timestamp
         *
         * @return: message timestamp
         */
        long getTimestamp()
        {
            return timestamp;
        }

        /**
         * Get server reply if exists.
         *
         * @return:                 Server reply
         */
        HttpResponse getResponse()
        {
            return response;
        }

        /**
         * Get error reason if operation was not sucessful.
         *
         * @return:                 Error object
         */
        Exception getError()
        {
            return error;
        }
    }

    /*
     * APPLICATION REQUEST HANDLER CLASS
     */
    public abstract class AppRequestHandler extends Thread
    {

        // Object members
        private boolean stopped = false;
        private String name = "";
        /**
         * The queue is the only channel from the request thread to this handler thread. name is
         * both the thread name and this handler's key in the manager's handlers map.
         */
        private BlockingQueue<RequestEvent> queue = null;

        /**
         * Construct application request handler object.
         *
         * @params
         *  Name of the requestor
         *
         */
        public AppRequestHandler(String name)
        {
            // The key is the given name plus "_" and SdkUtils.uniqueId(). The handler is added to
            // the map here, before start, and its run loop removes it in finally.
            this.name += name;
            this.name += ("_" + SdkUtils.uniqueId());

            // Setup thread
            setName(this.name);
            // Called here so the queue exists before any request thread posts to it.
            getQueue();

            // Add this object to the list
            handlers.put(this.name, this);
        }

        /**
         * Gets data transfer queue for attached transport
         *
         * @internal
         *  This method must NOT throw. So it uses simple accesses (no synchronization required).
         *
         * @return  JAVA blocking queue class
         *
         */
        public BlockingQueue<RequestEvent> getQueue()
        {
            // Created lazily without locking. Since the constructor already calls getQueue, later
            // calls from request threads only read the field.
            if(queue == null)
            {
                queue = new LinkedBlockingQueue<>();
            }

            return queue;
        }

        // IRequestTransport
        // Handler start notification
        public abstract void onStart(String tag, long wait);

        // Handler idle notification
        public abstract void onIdle(String tag, long elapsed);

        // Handler transport finish notification
        public abstract void onFinish(String tag, long elapsed, HttpResponse response);

        // Handler transport error notification
        public abstract void onError(String tag, long elapsed, HttpResponse response, Exception error);

        /**
         * Handles events generated by handler
         *
         */
        @Override
        public void run()
        {
            // Waits on the queue and dispatches events until a type 2 or 3 event arrives, an
            // exception occurs, or the thread is interrupted; each of these ends the loop, so one
            // handler handles one request's outcome. Types 0 and 1 keep it waiting. The event's
            // creation timestamp is passed where the callbacks take a wait or elapsed time.
            try
            {
                try
                {
                    // Loop as long as handler is not stopped
                    while(stopped == false)
                    {

                        try
                        {
                            // Wait for event
                            RequestEvent ev = queue.take();

                            // Handle all events in queue
                            if(ev != null)
                            {
                                // Unknown types are ignored and the loop waits again.
                                switch(ev.getType())
                                {
                                    case 0:
                                    {
                                        onIdle(ev.getTag(), ev.getTimestamp());

                                    }
                                    break;

                                    case 1:
                                    {
                                        onStart(ev.getTag(), ev.getTimestamp());

                                    }
                                    break;

                                    case 2:
                                    {
                                        // onError and onFinish run on this handler thread, not on
                                        // the request thread that posted the event.
                                        onError(ev.getTag(), ev.getTimestamp(),ev.getResponse(), ev.getError());
                                        // Stop running
                                        stopped = true;

                                    }
                                    break;

                                    case 3:
                                    {
                                        onFinish(ev.getTag(), ev.getTimestamp(), ev.getResponse());
                                        // Stop running
                                        stopped = true;

                                    }
                                    break;
                                }

                            }
                        }
                        catch (InterruptedException ex)
                        {
                            // Cannot log or do anything here, notify the caller that handler was interrupted
                            onError("Application was suspended or terminated while waiting sending information from the caller object", 0, null, ex);
                            // Interruption ends the loop after onError gets a fixed message in
                            // place of a tag and zero elapsed time. The finally below still
                            // removes the handler from the map.
                            break;
                        }
                        catch (Exception ex)
                        {
                            // Cannot log or do anything here, notify the caller that handler was interrupted
                            onError("Application was suspended or terminated while waiting sending information from the caller object", 0, null, ex);
                            // An exception thrown by a callback is caught here as well, reported
                            // through onError, and ends the loop. So an onError that throws is
                            // called a second time.
                            break;
                        }
                    }
                }
                finally
                {
                    // remove attached thread
                    if (handlers != null && name != null)
                    {
                        // Removal runs however the loop ends, including when a callback throws.
                        handlers.remove(name);
                    }
                }
            }
            catch (Exception ex)
            {
                // Cannot log or do anything here, notify the caller that handler was interrupted
                onError("Application was suspended or terminated while waiting sending information from the caller object", 0, null, ex);
            }
            /* Catch Error cases to ensure if more connection handlers are waiting in the queue
                ensure that they are handled */
            catch (Error error)
            {
                // Errors are only logged; the finally above has already removed the handler from
                // the map.
                logger.log(error, 'E', "An unrecoverable error encountered inside AppRequestManager#AppRequestHandler thread : %s ", error.getMessage());
            }
        }

    }

    /**
     * Start next pending request
     *
     * @API
     *   Requests
     *
     *
     */
    private synchronized void startNext()
    {
        try
        {
            // Starts at most one request per call, taking the oldest pending one, and only while
            // fewer than maxConnections are active. With maxConnections 2, two running requests
            // and a third enqueued leave the third pending until one finishes and
            // onRequestFinished calls back here. Callers already hold the manager's lock, so the
            // check and the list changes happen together.
            if(!pendingRequests.isEmpty() && activeRequests.size() < maxConnections)
            {
                Runnable req = pendingRequests.get(0);
                pendingRequests.remove(0);
                activeRequests.add(req);
                // Each request gets a new Thread, which ends when execute returns.
                new Thread(req).start();
            }
        }
        catch(Exception e)
        {
            logger.log(e,'E',"An exception error inside AppRequestManager#startNext : %s ", e.getMessage());
        }
        /* Catch Error cases to ensure if more connection handlers are waiting in the queue
            ensure that they are handled */
        catch (Error error) {
            logger.log(error, 'E', "An unrecoverable error encountered inside AppRequestManager#startNext : %s ", error.getMessage());
        }
    }

    /**
     * When a request finishes, pick next
     *
     * @API
     *   Requests
     *
     * @param   request: The completed request object
     *
     */
    private synchronized void onRequestFinished(Runnable request)
    {
        // Runs on the finishing request's thread. Removing the request first frees the slot that
        // startNext then checks, and only one pending request starts per finished one, which keeps
        // the active count at or below maxConnections.
        activeRequests.remove(request);

        // After close, pending requests stay in the list and this code never starts them.
        if(closed == false)
        {
            startNext();
        }
    }

    /**
     * Pushes a request into processing queue
     *
     * @API
     *   Requests
     *
     * @param   request: The request object
     *
     */
    public synchronized void enqueue(Runnable request)
    {
        // Enqueue request
        if(closed == false)
        {
            // Otherwise the request starts at once on the caller's thread if a slot is free, and
            // waits in the pending list if not.
            pendingRequests.add(request);
            startNext();
        }
    }

    /**
     * Closes queue manager
     *
     * @API
     *   Requests
     *
     */
    @Override
    public synchronized void close()
    {
        // Does not interrupt running threads or clear pendingRequests, and nothing here sets the
        // flag back to false.
        closed = true;
    }

}
