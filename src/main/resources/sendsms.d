SMS shop
Confirm the purchase
Send
Back
Sending...
Payment successful!
Payment failed.
