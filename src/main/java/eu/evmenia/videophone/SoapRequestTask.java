/*
 * Switches a remote object on, waits, and switches it off through two SOAP 1.1 SETVALUE calls to
 * the device at the given IP. The params are the IP, the object id and the hold time in
 * milliseconds as text. Both requests carry the same fixed optionals, hash code, call source and
 * wait-time values and differ only in payload 1 or 0. Nothing is sent when ID or IP is empty, and
 * any failure during the calls is printed.
 */
package eu.evmenia.videophone;

import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class SoapRequestTask extends AsyncTask<String, Object, Object> {

    /**
     * Namespace of the request body; the SOAP action below uses the same text.
     */
    private static String namespace = "urn:xmethods-dpadws";
    private static String serviceName = "service-runonelement";
    private static String operationName = "SETVALUE";
    private static String soapActionNamespace = "urn:xmethods-dpadws";
    /**
     * Sent as the waittime property on both requests, apart from the local hold time taken from
     * the params.
     */
    private static String waitTimeValue = "5";
    private static String optionalsValue = "NO-OPTIONALS";
    private static String hashCodeValue = "NO-HASHCODE";
    private static String callSourceValue = "REMOTE";
    
    @Override
    protected Object doInBackground(String... params) {
        // this should not be called from the UI thread of the application
        return sendSoapRequest(params);
    }

    private static Void sendSoapRequest(String... strings) {
        
        VPService.logger.log("send SOAP request", "SOAP");
        int wait = 0;
        
        // strings[0]: IP, strings[1]: ID, strings[2]: wait in msec
        String ip = strings[0];
        String id = strings[1];
        String waitstring = strings[2];
        // An empty string keeps wait at 0, which later becomes 2000 ms; text that is not a number
        // throws NumberFormatException here, before any request.
        if (!waitstring.contentEquals("")) wait = Integer.parseInt(waitstring);
        
        if (!id.contentEquals("") && !ip.contentEquals("")){ // Das SOAP-Objekt funktioniert nur mit ID und IP
                
            // Soap Parameter setzen
            SoapObject requestOn = new SoapObject(namespace, serviceName);
            // A second request object so each envelope carries its own payload value.
            SoapObject requestOff = new SoapObject(namespace, serviceName);
            requestOn.addProperty("idobject", id);
            requestOn.addProperty("operation", operationName);
            requestOn.addProperty("payload", "1"); // value 1 = on
            requestOn.addProperty("optionals", optionalsValue);
            requestOn.addProperty("hashcode", hashCodeValue);
            requestOn.addProperty("callsource", callSourceValue);
            requestOn.addProperty("waittime", waitTimeValue);
    
            requestOff.addProperty("idobject", id);
            requestOff.addProperty("operation", operationName);
            requestOff.addProperty("payload", "0"); // value 0 = off
            requestOff.addProperty("optionals", optionalsValue);
            requestOff.addProperty("hashcode", hashCodeValue);
            requestOff.addProperty("callsource", callSourceValue);
            requestOff.addProperty("waittime", waitTimeValue);
            
            // Request ins Envelope packen
            SoapEnvelope envelopeOn = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapEnvelope envelopeOff = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelopeOn.bodyOut = requestOn;
            envelopeOff.bodyOut = requestOff;
            
            // SOAP Webservice URL
            HttpTransportSE transportSE = new HttpTransportSE("http://" + ip + "/cgi-bin/dpadws");
            
            // Makes the ksoap2 transport keep dumps of the last request and response.
            transportSE.debug = true;
    
            try {
                // Web Service aufrufen mit Action und Envelope as Parameter
                VPService.logger.log("send SOAP on - IP: " + ip + " ID: " + id, "SOAP");
                // The off call follows only when this call and the sleep complete; an exception in
                // either skips it.
                transportSE.call(soapActionNamespace, envelopeOn);
                // "" or "0" both hold for 2000 ms, while "500" holds for half a second.
                if (wait == 0) wait = 2000;
                Thread.sleep(wait);
                VPService.logger.log("send SOAP off - IP: " + ip + " ID: " + id, "SOAP");
                transportSE.call(soapActionNamespace, envelopeOff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Either value empty logs this and returns with no network call.
            VPService.logger.log("send SOAP failed, no ID/IP given", "SOAP");
        }
        return null;
    }
}
